/*
 * Button that shows the player's credits; each frame act compares them with the last shown value
 * and sets the label text only when they differ.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UILabel;

public class CreditHud extends UIButton {

	/**
	 * Starts at -1, so the first act normally fills in the label.
	 */
	private int lastCredits = -1;
	private final UILabel creditLabel;
	
	public CreditHud() {
		super(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		
		y.set(-5, Position.BOTTOM);
		height.set(55);
		
		creditLabel = new UILabel("", Assets.font.normal);
		creditLabel.y.center();
		creditLabel.x.set(10, Position.LEFT);
		
		add(creditLabel);
	}
	
	@Override
	protected void act(float dt) {
		super.act(dt);
		
		if(lastCredits != C.getPlayerCredits()) {
			lastCredits = C.getPlayerCredits();
			
			creditLabel.setText(C.playerCredits.toString());
		}
	}
}
