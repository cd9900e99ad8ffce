/*
 * Dialogue panel that shows the translated "Talk.<dna name>" text for an entity, with inline
 * icons, above an OK button that hides it. open rebuilds the content through refresh only when the
 * DNA differs from the one shown last, then makes the panel visible. refresh lays the text out
 * line by line and uses parseLine to split each line into labels and icons. iconMap is shared by
 * both: refresh builds it once, and parseLine fills its DNA entries on first use.
 */
package fabrica.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.model.HairModel;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalkHud extends UIGroup {
    /**
     * Maps inline keys such as "{icon.Attack}" or "{dna.<name>}" to drawables; DNA entries start
     * as null and parseLine resolves and caches them.
     */
    private Map<String, Drawable> iconMap;
    public Dna talkingDna;
    private final UILabel title;
    private final UIIcon hairIcon;
    private final UIIcon speakerIcon;
    private final UIGroup itemsGroup;
    private final UIScrollView scrollView;

    public TalkHud() {
        visible = false;

        hitEnabled = true;
        touchabled = true;

        this.width.set(750);
        this.height.set(300, Dimension.PIXEL);
        this.x.set(0, Position.CENTER);
        this.y.set(0, Position.CENTER);

        this.add(new UIImage(Assets.hud.progressBarBack));

        title = new UILabel("", Assets.font.normal);
        title.x.set(110, Position.LEFT);
        title.y.set(20, Position.BOTTOM);

        hairIcon = new UIIcon();
        speakerIcon = new UIIcon();
        speakerIcon.setBounds(5, 5, 100, 100);
        // The hair icon is a child of the speaker icon, so character DNAs get hair layered on the
        // body icon.
        speakerIcon.add(hairIcon);

        UIImage talkIcon = new UIImage(Assets.hud.iconLabelTalk);
        talkIcon.setBounds(110, 50, 50, 50);

        UIGroup header = new UIGroup();
        header.add(new UIImage(Assets.hud.progressBarBack));
        header.setSize(300, 110);
        header.y.set(-75, Position.TOP);
        header.x.set(-25, Position.LEFT);
        header.add(talkIcon);
        header.add(title);
        header.add(speakerIcon);

        itemsGroup = new UIGroup();

        scrollView = new UIScrollView(itemsGroup);
        scrollView.margin(10);
        // The top margin leaves room for the header, and the bottom margin matches the 80-high
        // footer that holds the OK button.
        scrollView.marginTop = 40;
        scrollView.marginBottom = 80;
        scrollView.y.set(0, Position.BOTTOM);

        UIButton okButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
        okButton.setBounds(0, 0, 200, 60);
        okButton.x.set(0, Position.CENTER);
        okButton.add(new UILabel(Translate.translate("Hud.Ok"), Assets.font.normal, true));
        okButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                TalkHud.this.close();
            }
        };

        UIGroup footer = new UIGroup();
        footer.height.set(80);
        footer.y.set(0, Position.BOTTOM);
        footer.margin(10);
        footer.add(okButton);

        this.add(header);
        this.add(scrollView);
        this.add(footer);
    }

    private void refresh(EntityState entity, Dna dna) {
        // Built lazily on the first refresh; each DNA gets a null placeholder so parseLine
        // recognises its key and looks the icon up only when a line uses it.
        if (iconMap == null) {
            // initialize map
            iconMap = new HashMap<String, Drawable>();
            iconMap.put("{icon.Attack}", Assets.icons.iconAttack);

            for (final Dna d : DnaMap.listAll()) {
                iconMap.put("{dna." + d.name + "}", null);
            }
        }

        talkingDna = dna;
        title.setText(Translate.translate(dna));
        speakerIcon.drawable = Assets.icons.findByDna(dna);

        // Cleared first so that a non-character speaker, or one with hairModel 0, doesn't keep the
        // previous speaker's hair.
        hairIcon.drawable = null;
        if (dna.iconIsChar && entity.hairModel > 0) {
            hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(entity.hairModel));
        }

        itemsGroup.clear();
        // Height starts at 10 as a top gap and each line adds 40, so three lines sit at 10, 50 and
        // 90 from the top and the group ends 130 high.
        itemsGroup.setSize(730, 10);

        // calculate total width and height
        final float lineHeight = 40;
        // split drops trailing empty strings, but a blank line inside the text still produces an
        // empty, 40-high line group and so acts as vertical spacing.
        final String[] lines = Translate.translate("Talk." + talkingDna.name).split("\n");

        for (int i = 0; i < lines.length; i++) {
            final ArrayList<UIControl> words = parseLine(lines[i]);
            if (words == null)
                continue;

            final UIGroup lineGroup = new UIGroup();
            lineGroup.setSize(0, lineHeight);
            lineGroup.x.set(0, Position.CENTER);
            lineGroup.y.set(itemsGroup.height.value, Position.TOP);

            // Each item is placed at the line's running width, which ends as the line's total
            // width, so the centred line group is centred as a whole.
            for (final UIControl item : words) {
                item.x.set(lineGroup.width.value, Position.LEFT);
                lineGroup.add(item);
                lineGroup.width.value += item.width.value;
            }

            itemsGroup.add(lineGroup);
            itemsGroup.height.value += lineGroup.height.value;
        }

        scrollView.scrollToVertically(0);
    }

    /**
     * Turns one line into labels and 48x48 icons in reading order, and never returns null; e.g.
     * "Take {icon.Attack} now" gives label "Take ", the attack icon, then label " now".
     */
    private ArrayList<UIControl> parseLine(String line) {
        final ArrayList<UIControl> words = new ArrayList<UIControl>();
        final String s;

        if (C.context.player.name == null)
            s = line.replace("{player.Name}", "");
        else
            s = line.replace("{player.Name}", C.context.player.name);

        StringBuilder normalText = new StringBuilder();
        StringBuilder key = new StringBuilder();
        boolean isKey = false;

        for (int c = 0; c < s.length(); c++) {
            final char ch = s.charAt(c);

            // Text from '{' up to the next '}' is collected as a key; a key still open at the end
            // of the line is dropped, not shown.
            if (ch == '{') {
                isKey = true;
                key.append(ch);
                continue;
            } else if (ch == '}') {
                isKey = false;
                key.append(ch);

                final String keyString = key.toString();

                // Unknown keys, and a stray '}' that closes no key, are kept as ordinary text.
                if (iconMap.containsKey(keyString)) {
                    Drawable drawable = iconMap.get(keyString);
                    if (drawable == null) {
                        final String dnaName = keyString.replace("{dna.", "").replace("}", "");
                        final Dna dna = DnaMap.get(dnaName);
                        drawable = Assets.icons.findByDna(dna);
                        iconMap.put(keyString, drawable);
                    }

                    // Pending text is flushed as its own label first so it stays before the icon.
                    if (normalText.length() > 0) {
                        UILabel uiLabel = new UILabel(normalText.toString(), Assets.font.normal);
                        // The width is the rendered text width scaled by invScale, which is the
                        // value refresh adds up for the line width.
                        uiLabel.width.set(uiLabel.getTextWidth() * C.resolution.invScale);
                        uiLabel.height.set(40);
                        words.add(uiLabel);
                        normalText = new StringBuilder();
                    }

                    final UIIcon icon = new UIIcon(drawable);
                    icon.setBounds(0, 0, 48, 48);
                    words.add(icon);
                } else {
                    normalText.append(keyString);
                }
                key = new StringBuilder();

                continue;
            } else if (isKey) {
                key.append(ch);
                continue;
            }

            normalText.append(ch);
        }

        if (normalText.length() > 0) {
            final UILabel uiLabel = new UILabel(normalText.toString(), Assets.font.normal);
            uiLabel.height.set(40);
            uiLabel.width.set(uiLabel.getTextWidth() * C.resolution.invScale);
            words.add(uiLabel);
        }

        return words;
    }

    public void open(LocalEntity entity) {
        // Reopening for an entity of the same DNA reuses the existing layout, including the
        // previous entity's hair icon.
        if (talkingDna != entity.dna)
            refresh(entity.state, entity.dna);

        visible = true;
    }

    public void close() {
        visible = false;
    }
}
