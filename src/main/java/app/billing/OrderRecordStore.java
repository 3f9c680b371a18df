/*
 * The static instance loads the saved hashes once, when the class is first used. recordOrder adds
 * a new hash and rewrites the whole file; isRecorded hashes a token and looks it up. Only MD5
 * strings are kept, never the tokens themselves.
 */
package app.billing;

import app.sdk.util.SdkUtils;

import com.quarerel.westwu.utils.Cons;
import com.quarerel.westwu.utils.Rsa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps MD5 hashes of purchase tokens already sent for verification,
 * persisted as a comma-separated list.
 */
public class OrderRecordStore {
    public List<String> orderMd5s;
    public static final OrderRecordStore instance = new OrderRecordStore();

    public OrderRecordStore() {
        orderMd5s = new ArrayList<>();
        // Any read failure is caught and leaves the list empty, so every token then counts as
        // unrecorded.
        try {
            String orders = SdkUtils.readFile(Cons.order_file_name);
            if (orders != null && orders.length() > 0) {
                // String.split drops trailing empty strings, so a trailing comma adds nothing, but
                // "a,,b" yields an empty middle entry that is kept in memory.
                String[] itemArr = orders.split(",");
                if (itemArr != null && itemArr.length > 0) {
                    for (String item : itemArr) {
                        orderMd5s.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordOrder(String puchaseToken) {
        String md5PurchaseToken = Rsa.getMD5(puchaseToken);
        if (this.orderMd5s == null) {
            this.orderMd5s = new ArrayList<>();
        }

        // A hash already present is neither added nor written again, so recording the same token
        // twice leaves the list and the file unchanged.
        if (!this.orderMd5s.contains(md5PurchaseToken)) {
            this.orderMd5s.add(md5PurchaseToken);
            StringBuilder sb = new StringBuilder();

            try {
                Iterator<String> iterator = this.orderMd5s.iterator();

                while(iterator.hasNext()) {
                    String item = iterator.next();
                    // Empty entries are skipped while joining, so a list of a, empty, b is written
                    // as a,b.
                    if (item != null && item.length() > 0) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }

                        sb.append(item);
                    }
                }

                String writeContent = sb.toString();
                // The file is replaced with the full joined list each time a hash is added; it is
                // not appended to.
                if (writeContent != null && writeContent.length() > 0) {
                    try {
                        SdkUtils.writeFile(writeContent, Cons.order_file_name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns false when the list is null; otherwise a token counts as recorded only if its MD5
     * equals a stored entry.
     */
    public boolean isRecorded(String puchaseToken) {
        if (this.orderMd5s == null) {
            return false;
        } else {
            String md5PurchaseToken = Rsa.getMD5(puchaseToken);
            return this.orderMd5s.contains(md5PurchaseToken);
        }
    }
}
