/*
 * Placeholder tile for an equipment slot, sized like a grid recipe tile at a third of the
 * container width. init picks the slot picture from the item's equippedAt. A slot matching none of
 * the listed values keeps no drawable.
 */
package fabrica.game.hud;

import fabrica.api.message.ItemState;
import fabrica.api.type.EquipSlot;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIImage;

public class ItemSlotHud extends UICollectionViewItemGroup<Object> {
  private final UIImage slotIcon;

  public ItemSlotHud(ContainerHud container) {
    add(new UIImage(Assets.hud.panel));
    width.set((container.width.value - 10) / 3);
    height.set(width.value);
    slotIcon = new UIImage();
    slotIcon.width.set(100);
    slotIcon.height.set(100);
    slotIcon.y.center();
    slotIcon.x.center();
    add(slotIcon);
  }

  @Override
  public void init(UICollectionView<Object> owner, Object item) {
    super.init(owner, item);
    ItemState state = (ItemState) item;
    if (state.equippedAt == EquipSlot.RightHand) {
      slotIcon.drawable = Assets.hud.iconSlotHand;
    } else if (state.equippedAt == EquipSlot.LeftHand) {
      // same hand icon, mirrored
      slotIcon.drawable = Assets.hud.iconSlotHand;
      // Negating the width mirrors the hand icon horizontally, so one image serves both hands.
      slotIcon.width.value *= -1;
    } else if (state.equippedAt == EquipSlot.Head) {
      slotIcon.drawable = Assets.hud.iconSlotHead;
    } else if (state.equippedAt == EquipSlot.Body) {
      slotIcon.drawable = Assets.hud.iconSlotBody;
    } else if (state.equippedAt == EquipSlot.Legs) {
      slotIcon.drawable = Assets.hud.iconSlotLegs;
    } else if (state.equippedAt == EquipSlot.Backpack) {
      slotIcon.drawable = Assets.hud.iconSlotBackpack;
    }
  }
}
