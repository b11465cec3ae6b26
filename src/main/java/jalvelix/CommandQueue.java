/*
 * Walks a fixed list of CfgMessage entries with an index cursor, and carries a ready flag, a byte
 * payload and a listener that callers read and set. The constructor copies the given LinkedList
 * into an ArrayList so the cursor can index it directly. current() reads at the cursor and next()
 * moves it first; both return null once the cursor is at or past the end.
 */
package jalvelix;

import java.util.ArrayList;
import java.util.LinkedList;

public class CommandQueue {
    /**
     * Starts true, and only setReady changes it.
     */
    private boolean ready = true;
    private byte[] payload;
    private ArrayList<CfgMessage> messages = new ArrayList<>();
    private int position;
    private CommandQueueListener listener;

    public CommandQueue(LinkedList<CfgMessage> data, CommandQueueListener listener) {
        this.messages.addAll(data);
        position = 0;
        this.listener = listener;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Increments before reading, so on a fresh queue current() gives element 0 and the first
     * next() gives element 1; with three messages, the third next() moves position to 3 and
     * returns null, and further calls keep raising position.
     */
    public CfgMessage next() {
        position++;
        if (position < messages.size()) {
            return messages.get(position);
        } else {
            return null;
        }
    }

    public CfgMessage current() {
        if (position < messages.size()) {
            return messages.get(position);
        } else {
            return null;
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Takes any int without a check: current() returns null for values at or past the end, and a
     * negative value reaches ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<CfgMessage> getMessages() {
        return messages;
    }

    /**
     * Swaps the list but leaves position alone, so the cursor keeps its old index into the new
     * list.
     */
    public void setMessages(ArrayList<CfgMessage> messages) {
        this.messages = messages;
    }

    public CommandQueueListener getListener() {
        return listener;
    }

    public void setListener(CommandQueueListener listener) {
        this.listener = listener;
    }
}
