/*
 * Shows a world map of travel destinations in a scrollable panel, with a footer holding a travel
 * button and a description. The first open builds one tappable mark per DNA entry that has a
 * location. Every open then hides all marks, pins the target's own mark and enables the marks in
 * the target's travel list. Tapping a mark calls select, which fills the description and enables
 * the button only for an enabled mark. Tapping the button fades the screen out, sends a Travel
 * event with the selected mark's request and hides the HUD.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Clan;
import fabrica.api.session.TravelRequest;
import fabrica.assets.Assets;
import fabrica.g2d.Dimension;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;
import fabrica.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class TravelHud extends UIGroup {
	private final UIImage map;
	private final UIButton travelButton;
	private final UILabel travelButtonLabel;
	private final UILabel descLabel;
	private final UIImage pin;
	
	/**
	 * Marks keyed by DNA name; null until the first open builds them.
	 */
	private Map<String, Mark> positions;
	/**
	 * The mark whose request the travel button sends; each Mark's act compares itself to this to
	 * show its checked icon.
	 */
	private Mark selected;

	public TravelHud() {
		hitEnabled = true;
		touchabled = true;
		visible = false;
		marginBottom = 100f;
		width.set(512, Dimension.PIXEL);
		
		// Panel
		add(new UIImage(Assets.hud.panel));
		
		// Map
		map = new UIImage(Assets.hud.globalMap);
		// Marks and the pin are placed on this image using the raw DNA location coordinates.
		map.setSize(512, 512);
		UIScrollView scrollView = new UIScrollView(map);
		scrollView.horizontalScroll = true;
		scrollView.y.set(0, Position.TOP);
		scrollView.margin(5, 5, 5, 100);
		add(scrollView);
		
		// Footer
		UIGroup footer = new UIGroup();
		footer.margin(10);
		footer.height.set(100);
		add(footer);
		
		// Travel Button
		travelButton = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
		travelButtonLabel = new UILabel(Translate.translate("Hud.Travel"), Assets.font.normal, true);
		travelButton.add(travelButtonLabel);
		travelButton.setSize(120, 80);
		travelButton.x.set(0, Position.RIGHT);
		travelButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				if (Log.verbose) {
					Log.v("Traveling to " + selected.teleportRequest.channel + " " + selected.teleportRequest.location);
				}
				
				String channelTranslated = Translate.translate("Channel." + selected.teleportRequest.channel);
				// The Travel event goes out from the fade's completion runnable, which reads
				// selected when it runs, not at the tap; close() runs right away without waiting
				// for the fade.
				C.game.fadeOut(0, 0, 0, Translate.translateFormat("Travel.To", channelTranslated), new Runnable() {
					@Override
					public void run() {
						C.session.send(Events.Travel, selected.teleportRequest);
					}
				});

				close();
			}
		};
		footer.add(travelButton);
		
		// Description
		descLabel = new UILabel("", Assets.font.normal);
		descLabel.setBounds(0, 0, 320, 100);
		descLabel.wrap = true;
		footer.add(descLabel);
		
		// Pin
		pin = new UIImage(Assets.hud.iconMapPin);
		// The pin joins the map in the first open, after the marks.
		pin.setSize(50, 50);
	}
	
	public void close() {
		visible = false;
	}
	
	public void open(LocalEntity target) {
		visible = true;
		
		// Create positions
		if (positions == null) {
			positions = new HashMap<String, Mark>();
			
			for (Dna dna : DnaMap.listAll()) {
				if (dna.location == null) continue;
				
				positions.put(dna.name, new Mark(dna));
			}
			
			for (Mark mark : positions.values()) {
				map.add(mark);
			}
			map.add(pin);
		}
		
		boolean markOrigin = false;
		Mark originMark = null;
		// Nothing from an earlier open stays selected, so travel is off until a mark is selected.
		selected = null;
		travelButton.enabled = false;
		travelButton.opacity = 0.5f;
		
		// Disable all
		for (Mark mark : positions.values()) {
			mark.opacity = 0;
			mark.enabled = false;
			// A hideout takes the player's clan as it is now.
			if (mark.isPrivate) {
				mark.clan = C.context.player.clan;
			}

			// The mark whose id equals the target's DNA name is the origin; the pin sits at +5 on
			// x and -15 on y from that mark's position.
			if (mark.id.equals(target.dna.name)) {
				pin.x.set(mark.x.value + 5, Position.LEFT);
				pin.y.set(mark.y.value - 15, Position.TOP);
				pin.invalidate();
				originMark = mark;
				markOrigin = true;
			}
		}
		
		// Enable supported travels
		boolean first = true;
		for (short waypointId : target.dna.travel) {
			Dna waypoint = DnaMap.get(waypointId);
			Mark mark = positions.get(waypoint.name);
			
			if (mark == null) {
				Log.e("Cannot find mark: " + waypoint.name);
				continue;
			}
			
			// A hideout with no clan is dimmed, cannot be travelled to, and does not count toward
			// the selection.
			if (mark.isPrivate && mark.clan == null) {
				mark.enabled = false;
				mark.opacity = 0.5f;
			} else {
				mark.enabled = true;
				mark.opacity = 1;
				if (first) {
					select(mark);
					first = false;
					markOrigin = false;
				} else {
					markOrigin = true;
				}
			}
			
			mark.invalidate();
		}
		
		// The origin stays disabled unless it is also a listed waypoint, so selecting it shows its
		// description with the button dimmed.
		if (markOrigin && originMark != null) {
			select(originMark);
		}
	}
	/**
	 * Prefixes the description with the clan tag for a hideout that has a clan, and makes the
	 * button mirror the mark's enabled flag: opacity 1 when enabled, 0.5 otherwise.
	 */
	protected void select(Mark mark) {
		selected = mark;
		if (mark.isPrivate && mark.clan != null) {
			descLabel.setText(mark.clan.tag + " " +Translate.translate("Travel." + mark.id));
		} else {
			descLabel.setText(Translate.translate("Travel." + mark.id));
		}
		
		travelButton.enabled = selected.enabled;
		travelButton.opacity = travelButton.enabled ? 1 : 0.5f;
		travelButtonLabel.setText(Translate.translate("Hud.Travel"));
	}
	
	/**
	 * Tappable map marker for one located DNA entry, carrying the travel request to send when it
	 * is selected.
	 */
	private class Mark extends UIButton {
		boolean enabled;
		Clan clan;
		boolean isPrivate;
		String id;
		final TravelRequest teleportRequest;
		
		public Mark(Dna dna) {
			super(Assets.hud.iconMapMark, Assets.hud.iconMapMarkSelected, Assets.hud.iconMapMarkSelected);
			
			// Check clan
			if (dna.location.channel.equalsIgnoreCase("hideout")) {
				// open reads the clan again, so later clan changes are reflected.
				if (C.context.player.clan != null) {
					clan = C.context.player.clan;
				}
				isPrivate = true;
			}
			
			id = dna.name;
			teleportRequest = new TravelRequest();
			teleportRequest.channel = dna.location.channel;
			teleportRequest.location = dna.name;
			
			float px = dna.location.x;
			float py = dna.location.y;
			
			// A 50 by 50 box starting at px-25 and top py-25 centres the icon on the location; for
			// example, (200, 300) spans (175, 275) to (225, 325).
			setBounds(px - 25, 0, 50, 50);
			y.set(py - 25, Position.TOP);
			
			listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					TravelHud.this.select(Mark.this);
				}
			};
		}

		@Override
		protected void act(float dt) {
			// Runs each frame, so the checked icon follows the selection without select touching
			// every mark.
			checked = TravelHud.this.selected == this;
		}		
	}
}
