/*
 * Overhead label of a badge, clan tag and a name line, built lazily. The setters only store values
 * and raise dirty flags, and act rebuilds and lays out the children on the next frame they are
 * set. setName and setChat always mark a change. setTimer, setClan and setPlayerType only do so
 * when the value differs, and the clan is compared by reference.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.message.Clan;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;

public class LabelHud extends UIGroup {
  public final UILabel clanLabel;
  public final UILabel nameLabel;
  public final UIIcon badgeIcon;
  private boolean changed;
  private boolean nameChanged, clanChanged;
  private String chat, name;
  private byte playerType;
  private Clan clan;
  private int timer;

  public LabelHud(int size, BitmapFont font) {
    clanLabel = add(new UILabel("", font));
    clanLabel.y.center();

    nameLabel = add(new UILabel("", font));
    nameLabel.y.center();

    badgeIcon = add(new UIIcon());
    badgeIcon.setSize(size, size);
    badgeIcon.y.center();
  }

  public void setName(String name) {
    this.name = name;
    changed = true;
    nameChanged = true;
  }

  public void setChat(String chat) {
    this.chat = chat;
    changed = true;
    nameChanged = true;
  }

  public void setTimer(final int timer) {
    if (timer != this.timer) {
      this.timer = timer;
      changed = true;
      nameChanged = true;
    }
  }

  public void setClan(Clan clan) {
    if (clan != this.clan) {
      this.clan = clan;
      changed = true;
      clanChanged = true;
    }
  }

  public void setPlayerType(byte playerType) {
    if (playerType != this.playerType) {
      this.playerType = playerType;
      changed = true;
    }
  }

  @Override
  protected void act(float dt) {
    if (changed) {
      if (clanChanged) {
        clanLabel.visible = false;
        if (clan != null) {
          clanLabel.setText(clan.tag);
          // The low byte is red, then green, then blue. 0xFF8040 gives red 0x40, green 0x80 and
          // blue 0xFF, about (0.25, 0.5, 1.0).
          int blue = (clan.color >> 16) & 0xFF;
          int green = (clan.color >> 8) & 0xFF;
          int red = clan.color & 0xFF;
          clanLabel.color(new Color(red / 256f, green / 256f, blue / 256f, 1f));
          clanLabel.visible = true;
        }
      }

      // The badge has no dirty flag of its own, so it is re-resolved on every rebuild. A player
      // type with no badge hides it.
      badgeIcon.visible = false;
      Drawable badge = Assets.icons.findPlayerBadge(playerType);
      if (badge != null) {
        badgeIcon.drawable = badge;
        badgeIcon.visible = true;
      }

      if (nameChanged) {
        nameLabel.visible = false;
        // Builds "name (timer): chat", leaving out any missing part. Name N, timer 5 and chat hi
        // give "N (5): hi". A line with no part at all hides the label.
        StringBuilder sb = new StringBuilder();
        if (name != null) sb.append(name);
        if (timer > 0) {
          sb.append(" (");
          sb.append(timer);
          sb.append(")");
        }
        if (chat != null) {
          sb.append(": ");
          sb.append(chat);
        }
        if (sb.length() > 0) {
          nameLabel.setText(sb.toString());
          nameLabel.visible = true;
        }
      }

      clanChanged = false;
      nameChanged = false;
      changed = false;
      // The group is disabled when nothing is visible.
      enabled = badgeIcon.visible || clanLabel.visible || nameLabel.visible;

      // invalidate and update run before the offsets are computed. On a rebuild frame super.act is
      // not called.
      invalidate();
      update(dt);

      // Visible parts are placed left to right in badge, clan, name order. The clan tag is
      // followed by a 5-unit gap scaled by resolution, and the group width becomes the total.
      float offset = 0;
      if (badgeIcon.visible) {
        badgeIcon.offsetX = offset;
        offset += badgeIcon.getActualWidth();
      }

      if (clanLabel.visible) {
        clanLabel.width.set(clanLabel.getTextWidth());
        clanLabel.height.set(clanLabel.getTextHeight());
        clanLabel.offsetX = offset;
        offset += clanLabel.getTextWidth() + (5 * C.resolution.scale);
      }

      if (nameLabel.visible) {
        nameLabel.width.set(nameLabel.getTextWidth());
        nameLabel.height.set(nameLabel.getTextHeight());
        nameLabel.offsetX = offset;
        offset += nameLabel.getTextWidth();
      }

      width.set(offset);
      invalidate();
    } else {
      super.act(dt);
    }
  }
}
