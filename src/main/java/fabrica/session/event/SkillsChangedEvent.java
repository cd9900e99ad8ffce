/*
 * Copies new skill levels into the current context's skill state and sets skillsChanged so other
 * code can react; C.context must already exist.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.api.Events;
import fabrica.api.skill.SkillState;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.utils.Log;

public class SkillsChangedEvent extends Event<ClientSession, SkillState> {

	public SkillsChangedEvent() {
		super(Events.SkillsChanged, new SkillState());
	}

	@Override
	public void onTriggered(ClientSession session, SkillState data) {
		C.context.skillState.copyFrom(data);
		C.context.skillsChanged = true;
		if (Log.verbose) {
			Log.v("Skill levels updated.");
		}
	}
}
