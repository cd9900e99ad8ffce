/*
 * Shows the online players as a scrollable list, sorted by player type and then by name. Each
 * frame, act checks the shared onlinePlayersChanged flag, and refresh rebuilds the list from a
 * snapshot of C.context.onlinePlayers. Each row is a PlayerInfoItem. Rows share one static
 * selection: a first tap selects a row, and a second tap on the same row toggles ignoring that
 * player. Toggling sends a Social message, saves the ignore list and redraws the row.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Social;
import fabrica.api.model.HairModel;
import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.FloodManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FriendListHud extends UIGroup {
    /**
     * Static, so the selection is shared by every row of every FriendListHud. Rows compare
     * themselves to it by identity to set checked and to treat a repeat tap as a confirmation.
     */
    static PlayerInfoItem selectedItem;
    private final Comparator<PlayerInfo> playerComparator = new Comparator<PlayerInfo>() {
        @Override
        public int compare(PlayerInfo o1, PlayerInfo o2) {
            // Lower playerType sorts first, and equal types sort by name with case-sensitive
            // String.compareTo. Example: (1,"bob"), (0,"zoe"), (1,"al") sorts to zoe, al, bob.
            return o1.playerType == o2.playerType ? o1.name.compareTo(o2.name) : o1.playerType < o2.playerType ? -1 : 1;
        }
    };
    private UIListView<PlayerInfo> listView;

    public FriendListHud() {
        hitEnabled = true;
        touchabled = true;
        listView = new UIListView<PlayerInfo>() {
            @Override
            protected UICollectionViewItem<PlayerInfo> createViewItem(PlayerInfo item) {
                // The row is created unbound, because the list binds the PlayerInfo later through
                // init.
                return new PlayerInfoItem();

            }
        };
        UIScrollView scrollView = new UIScrollView(listView);
        scrollView.margin(2.0F);
        scrollView.y.set(0, Position.BOTTOM);
        add(scrollView);
    }

    @Override
    protected void act(float dt) {
        // The flag is polled on the UI update, so the list is rebuilt here instead of wherever the
        // player set changes.
        if (C.context.onlinePlayersChanged) {
            refresh();
        }
        super.act(dt);
    }

    public void refresh() {
        // The flag is cleared before the copy, so a change that sets it again during or after the
        // copy triggers one more refresh on the next frame.
        C.context.onlinePlayersChanged = false;
        ArrayList<PlayerInfo> items;
        // The list's monitor is held only while copying, so sorting and setItems work on the
        // private snapshot.
        synchronized (C.context.onlinePlayers) {
            items = new ArrayList<PlayerInfo>(C.context.onlinePlayers);
        }
        Collections.sort(items, playerComparator);
        listView.setItems(items);
    }

    private class PlayerInfoItem extends UICollectionViewItemButton<PlayerInfo> {
        private final UIIcon icon;
        private final UIIcon hairIcon;
        private final UIIcon muteBadge;
        private final LabelHud labelHud;
        private boolean isIgnored;

        public PlayerInfoItem() {
            super(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
            listener = new UIListener() {
                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {
                    // A first tap only selects the row. Only a second tap on the already selected
                    // row acts.
                    if (selectedItem == PlayerInfoItem.this) {
                        // The toggle is skipped when FloodManager.allowedLong refuses
                        // ContainerAction, and also on the row of the session's own username.
                        if (FloodManager.allowedLong(FloodManager.ContainerAction) && !item.name.equals(C.session.username)) {
                            if (C.context.ignoreList.contains(item.name)) {
                                C.context.ignoreList.remove(item.name);
                                // UNIGNORE is sent when a name is removed from the ignore list,
                                // and IGNORE when one is added.
                                C.session.send(Events.Social, new Social(Social.UNIGNORE, item.name));
                            } else {
                                C.context.ignoreList.add(item.name);
                                C.session.send(Events.Social, new Social(Social.IGNORE, item.name));
                            }
                            // The ignore list is saved after every toggle. The row then re-reads
                            // it so its name colour and badge match.
                            C.context.saveIgnoreList();
                            PlayerInfoItem.this.refresh();
                        }
                    } else {
                        selectedItem = PlayerInfoItem.this;
                    }
                }
            };

            setSize(290, 50);
            marginBottom = 3;

            icon = add(new UIIcon());
            icon.setBounds(5, 0, 40, 40);
            icon.y.set(0, Position.TOP);

            // The hair icon is a child of the player icon, so it is laid out inside the icon's
            // 40x40 bounds.
            hairIcon = icon.add(new UIIcon());
            muteBadge = add(new UIIcon());
            muteBadge.setSize(25, 25);
            muteBadge.x.set(5, Position.RIGHT);
            muteBadge.y.center();

            labelHud = add(new LabelHud(25, Assets.font.light));
            labelHud.x.set(50, Position.LEFT);
        }

        @Override
        public void init(UICollectionView<PlayerInfo> owner, PlayerInfo item) {
            super.init(owner, item);
            refresh();
        }

        @Override
        protected void act(float dt) {
            super.act(dt);
            // Recomputed every frame from the static selection, so selecting another row unchecks
            // this one without any callback.
            checked = (selectedItem == this);
            // The badge shows for an ignored player or for the selected row, and is hidden
            // otherwise.
            if (isIgnored) {
                muteBadge.visible = true;
            } else if (checked) {
                muteBadge.visible = true;
            } else {
                muteBadge.visible = false;
            }
        }

        @Override
        public void refresh() {
            icon.drawable = Assets.icons.findByDna(DnaMap.get(item.dnaId));
            hairIcon.drawable = Assets.icons.findByHairType(HairModel.getFromId(item.hairType));

            // Only a positive clanId is looked up in C.clans. Zero or below clears the clan label.
            if (item.clanId > 0) {
                labelHud.setClan(C.clans.get(item.clanId));
            } else {
                labelHud.setClan(null);
            }
            labelHud.setName(item.name);
            labelHud.setPlayerType(item.playerType);

            // Cached for act. An ignored name turns red with the mute badge. Otherwise the name is
            // white with the voice badge.
            isIgnored = C.context.ignoreList.contains(item.name);
            if (isIgnored) {
                labelHud.nameLabel.color(255, 0, 0);
                muteBadge.drawable = Assets.icons.badgeMute;
            } else {
                labelHud.nameLabel.color(255, 255, 255);
                muteBadge.drawable = Assets.icons.badgeVoice;
            }
        }
    }
}
