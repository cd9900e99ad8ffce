/*
 * Builds and drives the in-game chat HUD: a toggle button, a column of channel tab buttons, a text
 * field with quick-reply buttons, a 20-line message list, and a small overlay that flashes recent
 * messages while the chat panel is hidden. Tapping a tab calls openTab, which records the channel
 * in the static channel field and sets channelChanged so the next act call redraws the list from
 * that channel's console buffer. act reads the shared Console under its lock each frame, makes
 * tabs blink for new messages, and pulls batches of queued lines into the flashing overlay.
 * Messages leave through sendMessage, which goes through the flood check before sending a Chat
 * event on the session.
 */
package fabrica.game.hud;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.message.Chat;
import fabrica.api.type.ChatChannel;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.game.Console;
import fabrica.game.FloodManager;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class ChatHud extends UIGroup {

	private static final int MAX_LINES = 20;
	/**
	 * Static, so the selected channel is shared by every instance and starts at the byte default
	 * until openTab first assigns it.
	 */
	private static byte channel;
	private float flashTimer;
	/**
	 * Starts true so the first act call fills the message list even before any tab is opened.
	 */
	private boolean channelChanged = true;
	/**
	 * Makes the first openTab count as a channel change even when the requested channel equals the
	 * static default.
	 */
	private boolean firstTime = true;
	private final UIButton toogleButton;
	private final UIButton globalTabButton;
	private final UIButton localTabButton;
	private final UIButton clanTabButton;
	private final UIButton systemTabButton;
	private final UITextField field;
	private final UILabel lines[];
	private UIControl messagesView;
	private final UIGroup messagesPanel;
	private UIGroup quickChatGroup;

	public final UIGroup chatPanel;

	private UIControl flashingContent;
	private final UILabel flashingLines[];

	public ChatHud() {

		hitEnabled = false;

		// Tab buttons are stacked below the toggle button at multiples of tabButtonSize, so with
		// 75 the global tab sits at 75, local at 150, clan at 225 and system at 300.
		y.set(0, Position.TOP);
		marginBottom = 100;

		width.set(600f);
		float tabButtonSize = 75;

		toogleButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		toogleButton.add(new UIImage(Assets.hud.iconChatToggle, 50, true));
		toogleButton.y.set(0, Position.TOP);
		toogleButton.setSize(tabButtonSize, tabButtonSize);
		toogleButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				toogleVisibility();
			}
		};

		globalTabButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		globalTabButton.add(new UIImage(Assets.hud.iconChatGlobal, 50, true));
		globalTabButton.y.set(tabButtonSize, Position.TOP);
		globalTabButton.setSize(tabButtonSize, tabButtonSize);
		globalTabButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				openTab(ChatChannel.GLOBAL);
			}
		};

		localTabButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		localTabButton.add(new UIImage(Assets.hud.iconChatLocal, 50, true));
		localTabButton.y.set(2 * tabButtonSize, Position.TOP);
		localTabButton.setSize(tabButtonSize, tabButtonSize);
		localTabButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				openTab(ChatChannel.LOCAL);
			}
		};

		clanTabButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		clanTabButton.add(new UIImage(Assets.hud.iconChatClan, 50, true));
		clanTabButton.y.set(3 * tabButtonSize, Position.TOP);
		clanTabButton.setSize(tabButtonSize, tabButtonSize);
		clanTabButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				openTab(ChatChannel.CLAN);
			}
		};

		systemTabButton = new UIButton(Assets.hud.iconButtonUp, Assets.hud.iconButtonDown);
		systemTabButton.add(new UIImage(Assets.hud.iconChatSystem, 50, true));
		systemTabButton.y.set(4 * tabButtonSize, Position.TOP);
		systemTabButton.setSize(tabButtonSize, tabButtonSize);
		systemTabButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				openTab(ChatChannel.SYSTEM);
			}
		};

		field = new UITextField(Assets.font.normal, Assets.hud.textfield, Assets.hud.textfieldFocused);
		field.add(new UITextFieldButton(field, Assets.hud.clearUp, Assets.hud.clearDown, 40));
		field.y.set(0, Position.TOP);
		field.margin(5);
		field.listener = new UIListener() {
			@Override
			public boolean onKeyEnter(UIControl sender) {
				sendMessage();
				return true;
			}
		};

		UIControl scrollContent = new UIGroup();
		scrollContent.hitEnabled = false;

		// Each label is 25 px below the previous one, so the 20 lines fill 500 px; the labels are
		// reused for every channel rather than created per message.
		lines = new UILabel[MAX_LINES];
		float y = 0;
		for (int i = 0; i < lines.length; i++) {
			UILabel lbl = new UILabel("", Assets.font.normal);
			lbl.hitEnabled = false;
			lbl.y.set(y, Position.TOP);

			lines[i] = lbl;

			y += 25;
			// Only the bottom lines fade: i = 11 gets opacity 0.9 and i = 19 gets 0.1, leaving
			// indexes 0 to 10 at the label's own opacity.
			if (i > 10)
				lbl.opacity = (20 - i) / 10f;
			scrollContent.add(lbl);
		}

		scrollContent.height.set(y);
		// Leaves 120 px of the 600 px HUD width for the tab column and margins, giving 480 px of
		// text.
		scrollContent.width.set(width.value - 120);
		scrollContent.y.set(0, Position.TOP);

		messagesView = new UIGroup();
		messagesView.hitEnabled = false;
		messagesView.add(scrollContent);
		messagesView.marginLeft = 10;

		messagesPanel = new UIGroup();
		messagesPanel.hitEnabled = false;
		messagesPanel.x.set(tabButtonSize, Position.LEFT);
		messagesPanel.add(field);
		messagesPanel.add(messagesView);

		quickChatGroup = new UIGroup();
		quickChatGroup.margin(10);
		quickChatGroup.y.set(40, Position.TOP);

		// x accumulates each button's computed width so the next quick button starts where the
		// previous one ends.
		float x = 0;
		float y2 = 0;

		x += quickChatGroup.add(createQuickButton("Chat.Hello", x, y2)).width.value;
		x += quickChatGroup.add(createQuickButton("Chat.Follow", x, y2)).width.value;
		x += quickChatGroup.add(createQuickButton("Chat.Help", x, y2)).width.value;
		x += quickChatGroup.add(createQuickButton("Chat.Attack", x, y2)).width.value;

		// On small screens the last three quick buttons wrap to a second row 50 px down, so the
		// group is made 80 px tall instead of 40.
		if (C.resolution.isSmallScreen()) {
			quickChatGroup.height.set(80);
			x = 0;
			y2 = 50;
		} else {
			quickChatGroup.height.set(40);
		}

		x += quickChatGroup.add(createQuickButton("Chat.EnemiesAhead", x, y2)).width.value;
		x += quickChatGroup.add(createQuickButton("Chat.Ok", x, y2)).width.value;
		x += quickChatGroup.add(createQuickButton("Chat.Thanks", x, y2)).width.value;

		messagesPanel.add(quickChatGroup);

		chatPanel = new UIGroup();
		chatPanel.add(globalTabButton);
		chatPanel.add(localTabButton);
		chatPanel.add(clanTabButton);
		chatPanel.add(systemTabButton);
		chatPanel.add(messagesPanel);
		chatPanel.visible = false;
		// The panel starts hidden and is shown only through toogleVisibility.
		chatPanel.touchabled = false;
		chatPanel.hitEnabled = false;
		add(chatPanel);

		add(toogleButton);

		flashingContent = new UIGroup();
		flashingContent.hitEnabled = false;
		flashingContent.setSize(width.value, 100);
		flashingContent.x.set(tabButtonSize + 10, Position.LEFT);
		flashingContent.y.set(5, Position.TOP);

		// The overlay shows at most four queued lines at a time, spaced 26 px apart.
		flashingLines = new UILabel[4];
		y = 0;
		for (int i = 0; i < flashingLines.length; i++) {
			UILabel lbl = new UILabel("", Assets.font.normal);
			lbl.hitEnabled = false;
			lbl.y.set(y, Position.TOP);

			flashingLines[i] = lbl;

			y += 26;
			flashingContent.add(lbl);
		}
		add(flashingContent);

	}

	/**
	 * Sizes the button to its translated text: the label width times invScale plus 20 px of
	 * padding, replacing the initial 100 px width; tapping puts that text in the field and sends
	 * it through sendMessage.
	 */
	private UIButton createQuickButton(String name, float x, float y) {
		final String text = Translate.translate(name);

		UIButton btn = new UIButton(Assets.hud.buttonUp, Assets.hud.buttonDown);
		btn.setSize(100, 50);
		btn.x.set(x, Position.LEFT);
		btn.y.set(y, Position.TOP);
		UILabel label = btn.add(new UILabel(text, Assets.font.normal, true));
		btn.width.set((label.getTextWidth() * C.resolution.invScale) + 20);
		btn.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				field.setText(text);
				sendMessage();
			}
		};

		return btn;
	}

	protected void sendMessage() {
		// When the flood manager refuses, a local system line is appended to the console on the
		// current channel and nothing is sent, so the typed text stays in the field.
		if (!FloodManager.allowed(FloodManager.Chat, 5)) {
			Chat errorMsg = new Chat();
			errorMsg.id = C.context.player.id;
			errorMsg.channel = channel;
			errorMsg.message = Translate.translate("Chat.Flood");
			errorMsg.sender = Translate.translate("Chat.System");
			C.console.add(errorMsg);
			return;
		}

		String text = field.getText().trim();

		// Whitespace-only input is not sent; the field just keeps focus.
		if (text.length() == 0) {
			field.focus();
			return;
		}

		Chat chat = new Chat();
		chat.id = C.context.player.id;
		chat.channel = channel;
		chat.message = text;
		C.session.send(Events.Chat, chat);

		// The field is cleared only after a successful send.
		field.setText("");
		field.focus();
	}

	protected void openTab(byte channel) {
		int defaultMarginTop = 55;
		boolean defaultVisible = false;
		// channelChanged is what makes act rebuild the message list from the new channel's buffer.
		channelChanged = ChatHud.channel != channel || firstTime;
		firstTime = false;
		ChatHud.channel = channel;

		globalTabButton.checked = channel == ChatChannel.GLOBAL;
		clanTabButton.checked = channel == ChatChannel.CLAN;
		localTabButton.checked = channel == ChatChannel.LOCAL;
		systemTabButton.checked = channel == ChatChannel.SYSTEM;

		// Opening a tab stops its blink, since its messages are now on screen.
		if (channel == ChatChannel.GLOBAL)
			globalTabButton.blink = false;
		else if (channel == ChatChannel.CLAN)
			clanTabButton.blink = false;
		else if (channel == ChatChannel.LOCAL)
			localTabButton.blink = false;
		else if (channel == ChatChannel.SYSTEM)
			systemTabButton.blink = false;

		// The system channel is read-only here: it hides both the quick buttons and the text
		// field.
		quickChatGroup.visible = !systemTabButton.checked && C.settings.quickChatButtons;

		field.visible = !systemTabButton.checked ? true : defaultVisible;
		if (field.visible) {
			if (channel == ChatChannel.GLOBAL)
				field.setPlaceholder(Translate.translate("Hud.ChatGlobal"));
			else if (channel == ChatChannel.LOCAL)
				field.setPlaceholder(Translate.translate("Hud.ChatLocal"));
			else if (channel == ChatChannel.CLAN)
				field.setPlaceholder(Translate.translate("Hud.ChatClan"));

			// The list is pushed down to clear the field and, when shown, the quick buttons: 160
			// px for the two-row small-screen layout, 100 px for one row, 55 px for the field
			// alone, and 10 px when the field is hidden.
			if (C.resolution.isSmallScreen()) {
				messagesView.marginTop = quickChatGroup.visible ? 160 : 55;
			} else {
				messagesView.marginTop = quickChatGroup.visible ? 100 : defaultMarginTop;
			}
		}
		else
			messagesView.marginTop = 10;

		messagesView.invalidate();

		if (chatPanel.visible)
			field.focus();
	}

	/**
	 * The flashing overlay is shown only while the panel is hidden, so the two never overlap.
	 */
	public void toogleVisibility() {
		chatPanel.visible = !chatPanel.visible;
		toogleButton.checked = chatPanel.visible;
		flashingContent.visible = !chatPanel.visible;

		if (chatPanel.visible) {

			// With no game context the method returns before openTab, so tab state is left as it
			// was.
			if (C.context == null)
				return;
			synchronized (C.console) {
				// Opening the panel discards pending flashing lines because the full list is now
				// visible.
				C.console.flashing.clear();
			}

			// The clan tab shows only when the player's clanId is positive; the system tab then
			// moves up from 300 to 225 to fill the gap left by the hidden clan tab.
			clanTabButton.visible = C.context.player.state.clanId > 0;
			if (clanTabButton.visible) {
				systemTabButton.y.set(300, Position.TOP);
			} else {
				systemTabButton.y.set(225, Position.TOP);
			}
			systemTabButton.invalidate();
		}

		openTab(channel);
	}

	/**
	 * Hides the panel and drops focus from the text field, without touching the toggle button or
	 * the flashing overlay.
	 */
	public void close() {
		chatPanel.visible = false;
		if (focused == field)
			focused = null;
	}

	@Override
	public void act(float dt) {
		Console console = C.console;

		// console.changed marks new messages; the tab of the last channel that received one starts
		// blinking, with anything not local, clan or system treated as global.
		if (console.changed) {
			if (console.lastChannelChanged == ChatChannel.LOCAL)
				localTabButton.blink = true;
			else if (console.lastChannelChanged == ChatChannel.CLAN)
				clanTabButton.blink = true;
			else if (console.lastChannelChanged == ChatChannel.SYSTEM)
				systemTabButton.blink = true;
			else
				globalTabButton.blink = true;
		}

		if (console.changed || channelChanged) {
			// Locked on the console because its buffers and flags are shared with code that adds
			// lines.
			synchronized (console) {
				console.changed = false;
				ArrayList<Console.ConsoleLine> source;

				if (channel == ChatChannel.LOCAL) {
					source = console.local;
					localTabButton.blink = false;
				} else if (channel == ChatChannel.CLAN) {
					source = console.clan;
					clanTabButton.blink = false;
				} else if (channel == ChatChannel.SYSTEM) {
					source = console.system;
					systemTabButton.blink = false;
				} else {
					source = console.global;
					globalTabButton.blink = false;
					// Viewing global also clears the system tab's blink.
					systemTabButton.blink = false;
				}

				// Fills labels newest-first: with a buffer of 3 lines, lines[0] shows item 2,
				// lines[1] item 1, lines[2] item 0, and the remaining 17 labels are hidden.
				int index = source.size() - 1;
				for (int i = 0; i < lines.length; i++) {
					if (index < 0) {
						lines[i].visible = false;
						continue;
					}
					Console.ConsoleLine line = source.get(index);
					lines[i].color(line.color);
					lines[i].setText(line.text);
					lines[i].visible = true;
					index--;
				}
			}
		}

		// FLASHING MESSAGES

		flashTimer += dt;
		// A fade-in sets opacity to 0.9 and restarts the timer; once 5 seconds pass, opacity drops
		// by 2 per second, taking about 0.45 s from 0.9 to 0.
		if (flashTimer > 5) {
			if (flashingContent.opacity > 0) {
				flashingContent.opacity -= (dt * 2);
				if (flashingContent.opacity <= 0) {
					flashingContent.opacity = 0;
					flashTimer = 0;
					// At zero opacity the next batch of up to four lines is taken from the front
					// of the queue and unused labels are hidden, so the overlay fades back in with
					// new content or empty.
					synchronized (console) {
						for (int i = 0; i < flashingLines.length; i++) {
							if (console.flashing.size() > 0) {
								Console.ConsoleLine line = console.flashing.remove(0);
								flashingLines[i].color(line.color);
								flashingLines[i].setText(line.text);
								flashingLines[i].visible = true;
							} else {
								flashingLines[i].visible = false;
							}
						}
					}
				}
			}
		} else {
			if (flashingContent.opacity < 0.9f) {
				flashingContent.opacity += (dt * 2);
				// The timer is held at zero while fading in, so the 5 second display time counts
				// from when opacity reaches 0.9.
				flashTimer = 0;
				if (flashingContent.opacity >= 0.9f) {
					flashingContent.opacity = 0.9f;
				}
			}
		}

	}
}
