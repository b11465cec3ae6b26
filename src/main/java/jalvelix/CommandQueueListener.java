/*
 * Callbacks for a CfgMessage queue: one item inserted or changed at a position, all items
 * replaced, or the queue finished.
 */
package jalvelix;

import java.util.ArrayList;

public interface CommandQueueListener {
    void onItemInserted(int position, CfgMessage commandItem);

    void onItemChanged(int position, CfgMessage commandItem);

    void onItemsReplaced(ArrayList<CfgMessage> items);

    void onQueueDone();
}
