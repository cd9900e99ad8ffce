/*
 * Turns incoming chat messages into colored, wrapped console lines and files them into per-channel
 * lists plus a flashing list. System messages are first translated from notification keys, long
 * text is split into 60-character lines, and each list is trimmed once it grows large. changed and
 * lastChannelChanged record that new lines arrived and on which channel.
 */
package fabrica.game;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class Console {
    private static final int MAX_LINE_CHARS = 60;
    public final ArrayList<ConsoleLine> global = new ArrayList<>();
    public final ArrayList<ConsoleLine> local = new ArrayList<>();
    public final ArrayList<ConsoleLine> clan = new ArrayList<>();
    public final ArrayList<ConsoleLine> system = new ArrayList<>();
    public final ArrayList<ConsoleLine> flashing = new ArrayList<>();
    public boolean changed;
    public byte lastChannelChanged;
    /**
     * Scratch list of wrapped lines for the message being added; add fills it and clears it while
     * holding the console's lock.
     */
    public final ArrayList<String> buffer = new ArrayList<>();

    public synchronized void add(Chat chat) {
        String msg;
        boolean senderIsNear = false; //TODO: implement senderIsNear on Chat from server
        lastChannelChanged = chat.channel;
        // For the SYSTEM channel the sender names a notification key. A sender with no such key falls back
        // to "sender: message".
        if (chat.channel == ChatChannel.SYSTEM) {
            if ("ObjectiveCompleted".equals(chat.sender)) {
                msg = Translate.translateFormat("Notification." + chat.sender, Translate.translate("Objective." + chat.message));
                C.game.showQuickNotification(msg);
            } else {
                String key = "Notification." + chat.sender;
                if (Translate.contains(key)) {
                    if (chat.message == null || chat.message.length() == 0) {
                        msg = Translate.translate(key);
                    } else {
                        msg = Translate.translateFormat(key, chat.message);
                    }
                } else {
                    msg = chat.sender + ": " + chat.message;
                }
            }
        } else {
            msg = chat.sender + ": " + chat.message;
        }

        // Continuation chunks start with a space, so they carry 59 characters of text: a
        // 130-character message becomes lines of 60, 60 and 12.
        while (msg.length() > MAX_LINE_CHARS) {
            String line = msg.substring(0, MAX_LINE_CHARS);
            buffer.add(line);
            msg = " " + msg.substring(MAX_LINE_CHARS, msg.length());
        }

        buffer.add(msg);

        // Lines are added last chunk first. LOCAL goes to local, GLOBAL to global, CLAN to clan
        // and SYSTEM to both global and system; every line also goes to flashing, which addLine
        // does not trim.
        for (int i = buffer.size() - 1; i >= 0; i--) {
            ConsoleLine line = new ConsoleLine(chat.channel, buffer.get(i));

            if (chat.channel == ChatChannel.LOCAL || senderIsNear) {
                addLine(local, line);
            }
            if (chat.channel == ChatChannel.GLOBAL) {
                addLine(global, line);
            } else if (chat.channel == ChatChannel.CLAN) {
                addLine(clan, line);
            } else if (chat.channel == ChatChannel.SYSTEM) {
                addLine(global, line);
                addLine(system, line);
            }

            flashing.add(line);
        }

        buffer.clear();

        changed = true;
    }

    private void addLine(ArrayList<ConsoleLine> lines, ConsoleLine line) {
        // Once a list holds 100 lines, the oldest are removed down to 50 before appending, leaving
        // 51.
        if (lines.size() >= 100) {
            while (lines.size() > 50) {
                lines.remove(0);
            }
        }
        lines.add(line);
    }

    public class ConsoleLine {
        public final byte channel;
        public final String text;
        public Color color;

        public ConsoleLine(byte channel, String text) {
            this.channel = channel;
            this.text = text;

            // Color comes from the channel; any other channel, GLOBAL included, is white.
            if (channel == ChatChannel.LOCAL) {
                color = Color.YELLOW;
            } else if (channel == ChatChannel.CLAN) {
                color = Color.ORANGE;
            } else if (channel == ChatChannel.SYSTEM) {
                color = Color.GREEN;
            } else {
                color = Color.WHITE;
            }
        }
    }
}
