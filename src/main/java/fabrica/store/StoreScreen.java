/*
 * Shows the pack store: a header of credit thresholds for each badge, a sideways-scrolling list of
 * PackViewItem cards, a status line about the user and any purchase, and a back button. The
 * constructor builds the whole stage and fills the list once through refresh. show then stops
 * music, captures the device back key and writes the status. Purchases arrive through onPurchased,
 * which records the purchase data that both the status text and the close tracking read. Both the
 * back button and the back key lead to close, which returns to the screen the store was opened
 * from.
 */
package fabrica.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.Constants;
import fabrica.Credit;
import fabrica.PurchaseListener;
import fabrica.api.type.PackType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.i18n.Translate;
import fabrica.utils.BaseScreen;

import java.util.ArrayList;

public class StoreScreen extends BaseScreen implements PurchaseListener {
	private String purchaseData;
	private final Screen previousScreen;
	private UILabel statusLabel;
	
	private final UIListView<PackType> packsView;
	private UIScrollView scrollView;
	
	public StoreScreen(Screen previousScreen) {
		this.previousScreen = previousScreen;
		
		stage.add(new UIImage(Assets.hud.panel)).height.set(100);
		
		UIGroup headerGroup = stage.add(new UIGroup());
		headerGroup.setSize(750, 70);
		headerGroup.y.set(100, Position.BOTTOM);
		headerGroup.x.center();
		{
			// Badges sit 150 apart across the 750-wide header; each call places a 25-square icon
			// at x and its credit label 30 to the right, e.g. the silver label at 180.
			addBadgeInfo(headerGroup, Assets.icons.badgeBronze, 1000f, 0);
			addBadgeInfo(headerGroup, Assets.icons.badgeSilver, Constants.SILVER_CREDITS, 150);
			addBadgeInfo(headerGroup, Assets.icons.badgeGold, Constants.GOLD_CREDITS, 300);
			addBadgeInfo(headerGroup, Assets.icons.badgeGoldPlate, Constants.GOLD_PLATE_CREDITS, 450);
			addBadgeInfo(headerGroup, Assets.icons.badgeDiamond, Constants.DIAMOND_CREDITS, 600);
		}
		
		UIGroup userGroup = stage.add(new UIGroup());
		userGroup.setSize(300, 100);
		userGroup.y.set(0, Position.BOTTOM);
		userGroup.x.center();
		{
			statusLabel = userGroup.add(new UILabel("", Assets.font.normal, true));
			statusLabel.color(200, 255, 200);
		}
		
		UIButton closeButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
		closeButton.setSize(180, 80);
		closeButton.y.set(10, Position.BOTTOM);
		{
			UILabel label = new UILabel(Translate.translate("Hud.Back"), Assets.font.normal, true);
			closeButton.add(label);
		}
		closeButton.x.set(10, Position.LEFT);
		
		closeButton.listener = new UIListener() {
			@Override public void onTap(UIControl sender, float x, float y, int pointer) {
				StoreScreen.this.close();
			}
		};
		
		stage.add(closeButton);
		
		UIGroup body = new UIGroup();
		body.margin(0, 0, 0, 110);
		stage.add(body);
		
		// Each pack gets a fresh PackViewItem, which init then fills for that pack.
		packsView = new UIListView<PackType>() {
			@Override
			protected UICollectionViewItem<PackType> createViewItem(PackType item) {
				return new PackViewItem();
			}
		};
		packsView.horizontal = true;
		packsView.height.set(500);
		
		// The list scrolls only sideways inside a centered 1000 by 350 window; the list's height
		// is set again to 350 below, so the earlier 500 does not last.
		scrollView = new UIScrollView(packsView);
		scrollView.horizontalScroll = true;
		scrollView.verticalScroll = false;
		scrollView.height.set(350);
		scrollView.width.set(1000);
		scrollView.x.center();
		scrollView.y.center();
		packsView.height.set(350);
		
		body.add(scrollView);
		
		// Back key presses on the main layer close the store and are reported as handled, while
		// other keys go to the default handling. They only reach here because show turns on
		// back-key catching.
		stage.getMainLayer().listener = new UIListener() {
			@Override public boolean onKeyPressed(UIControl sender, int keycode) {
				if (keycode == Keys.BACK) {
					StoreScreen.this.close();
					return true;
				} else {
					return super.onKeyPressed(sender, keycode);
				}
			}
		};
		
		refresh(false);
	}
	
	private void addBadgeInfo(UIGroup headerGroup, Drawable badge, float value, float x) {
		UIIcon badgeIcon = headerGroup.add(new UIIcon(badge));
		badgeIcon.setSize(25, 25);
		badgeIcon.y.center();
		badgeIcon.x.set(x, Position.LEFT);
		
		UILabel label = headerGroup.add(new UILabel(new Credit(value).toString(), Assets.font.light));
		label.setSize(100, 25);
		label.y.center();
		label.x.set(30 + x, Position.LEFT);
	}

	@Override
	public void render(float delta) {
		GL20 gl = Gdx.gl20;
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		stage.render(delta);
	}

	/**
	 * With adsOnly false, the DNA list is loaded and the list is rebuilt from each PackType.All
	 * entry in order; with true, nothing in the body runs.
	 */
	private void refresh(boolean adsOnly) {
		if (!adsOnly) {
			Assets.loadDnaList();
			ArrayList<PackType> items = new ArrayList<PackType>();
			for (PackType packType : PackType.All) {
				items.add(packType);
			}
			
			packsView.setItems(items);
		}
	}

	@Override
	public void show() {
		C.audio.stopMusic(false);
		// Keeps the Android back key from leaving the app, so the main layer's listener can close
		// the store instead.
		Gdx.input.setCatchBackKey(true);
		super.show();
		// The tracking path names the previous screen's class, e.g. screen/store/GameScreen, or is
		// plain screen/store when there is none.
		if (previousScreen != null) C.track("screen/store/" + previousScreen.getClass().getSimpleName());
		else C.track("screen/store");
		updateStatus();
	}

	private void updateStatus() {
		// Checks run in order: a missing user wins over any purchase, and the exact text AdFree
		// gets its own message. Any other purchase data is passed as the first format argument,
		// with the username second.
		String status;
		String username = C.getCurrentUsername();
		if (username == null) {
			status = Translate.translate("Store.Status.UserNotLogged");
		} else if (purchaseData != null) {
			if ("AdFree".equals(purchaseData)) {
				status = Translate.translate("Store.Status.AdFree");
			} else {
				status = Translate.translateFormat("Store.Status.UserCredited", purchaseData, username);
			}
		} else {
			status = Translate.translateFormat("Store.Status.UserToCredit", username);
		}
		
		statusLabel.setText(status);
	}

	public void close() {
		// Reports purchased if onPurchased has run on this screen, since that is the only place
		// purchaseData is set.
		if (purchaseData != null) {
			C.track("screen/store/close/purchased");
		} else {
			C.track("screen/store/close/canceled");
		}
		C.navigate(previousScreen);
	}

	@Override
	public void onPurchased(String data) {
		purchaseData = data;
		updateStatus();
		refresh(true);
	}
}
