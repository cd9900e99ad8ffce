/*
 * Message asking to upgrade one skill, named by its Id string and sent as a single UTF value.
 */
package fabrica.api.skill;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class SkillUpgrade implements Message {
    public String skillId = "";

    public SkillUpgrade() {
    }

    public SkillUpgrade(String skillId) {
        this.skillId = skillId;
    }

    public void read(MessageInputStream in) throws IOException {
        skillId = in.readUTF();
    }

    public void write(MessageOutputStream out) throws IOException {
        out.writeUTF(skillId);
    }
}
