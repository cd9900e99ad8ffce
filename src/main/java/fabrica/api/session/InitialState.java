/*
 * Carries the starting snapshot of a session: an int of user flags followed by the map channel,
 * character, skill, container and objective states. Each nested state object reads or writes its
 * own part of the same stream in turn.
 */
package fabrica.api.session;

import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.quest.ObjectiveStateList;
import fabrica.api.skill.SkillState;
import fabrica.api.world.ChannelState;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class InitialState implements Message {
    public int userFlags;
    public EntityState character = new EntityState();
    public ChannelState mapState = new ChannelState();
    public SkillState skillState = new SkillState();
    public ContainerState containerState = new ContainerState();
    public ObjectiveStateList objectives = new ObjectiveStateList();

    /**
     * Read order must match write exactly: flags, map state, character, skills, container,
     * objectives. The map state comes before the character even though the fields are declared the
     * other way round.
     */
    public void read(MessageInputStream in) throws IOException {
        userFlags = in.readInt();
        mapState.read(in);
        character.read(in);
        skillState.read(in);
        containerState.read(in);
        objectives.read(in);
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeInt(userFlags);
        mapState.write(out);
        character.write(out);
        skillState.write(out);
        containerState.write(out);
        objectives.write(out);
    }
}
