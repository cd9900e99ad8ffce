/*
 * Describes one DNA definition as a flat set of public fields and encodes it as a Message. write
 * emits the fields in a fixed order and read consumes them in exactly that order, so the two
 * methods must always change together. Eight optional sub-blocks (light, split, spawn, generate,
 * morph, container, location, wave) travel only when their bit is set in an options int, and write
 * derives that int from which references are non-null. Arrays go through the private
 * length-prefixed helpers, and equals and hashCode rest on id alone.
 */
package fabrica.api.dna;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.DataInputStream;
import java.io.IOException;

public class Dna implements Message
{
    /**
     * Bit flags for the options int, one distinct bit per block, so a DNA with light and spawn
     * sends 0x10 | 0x4 = 0x14. Blocks are tested and encoded in the order light, split, spawn,
     * generate, morph, container, location, wave, which is not bit order.
     */
    static final int MORPH = 0x1;
    static final int SPLIT = 0x2;
    static final int SPAWN = 0x4;
    static final int GENERATE = 0x8;
    static final int LIGHT = 0x10;
    static final int CONTAINER = 0x20;
    static final int LOCATION = 0x40;
    static final int WAVE = 0x80;

    // basic
    public short id;
    /**
     * Sent with writeUTF; DnaMap indexes it lowercased, so names that differ only in case collide
     * there.
     */
    public String name;
    /**
     * read and write never touch this field, so it does not travel with the message.
     */
    public String translatedName;
    public byte category;
    public int color;
    public short iconX;
    public short iconY;
    public boolean iconIsChar;
    public String controller;
    public boolean modifiable;

    // building
    public float qualityCost;
    public byte improve;
    public byte security;
    public short health;
    public short energy;
    public short weight;
    public float sellPrice;
    public boolean respawner;
    public byte equip;
    public int actions;
    
    // action costs
    public short healthCost;
    public short energyCost;
    public short healthDamage;
    public short healthHeal;
    public short energyHeal;
    /**
     * On the wire it sits between healthDamage and healthHeal, not in declaration order.
     */
    public short ammoCost;
    /**
     * Encoded after curedDna with the trigger ids, not beside ammoCost where it is declared.
     */
    public short ammoDna;
    
    // auto-healing
    public float autoHeal;
    public float rate;
    
    // handicaps
    public short viewRange;
    public float actionRange;
    public byte attentionRange;
    public byte explosionRange;
    public byte healRange;
    
    // environment
    public float snap;
    public int surface;
    public int mobility;
    public boolean useTerrainHeight;
    public boolean useChannelQuality;

    // physics    
    public short fly;
    public float speed;
    public float scale;
    public float boundsX;
    public float boundsY;
    public float boundsZ;
    public byte density;
    public byte abundance;
    public short order;
    /**
     * Tested with Group.hasGroup; DnaMap puts a DNA into its player list when this carries
     * Group.Player.
     */
    public int group;
    
    // targets - hunting
    public int attackedBy;
    public int consumedBy;
    public int healedBy;
    public int chase;
    public int evade;
    
    // targets - social
    public int follow;
    public int guard;
    
    // triggers
    public short switchDna;
    public short expiredDna;
    public short consumedDna;
    public short burntDna;
    public short deadDna;
    public short impactDna;
    public short infectedDna;
    public short curedDna;
    
    public short deathTimer;
    
    /**
     * Each sub-block reference is null when absent; write turns non-null references into option
     * bits, and read creates a block only when its bit arrives.
     */
    public Generate generate;
    public Light light;
    public Morph morph;
    public Spawn spawn;
    public Split split;
    public Container container;
    public Location location;
    public Wave wave;
    
    /**
     * Starts empty rather than null so write can emit a zero count and DnaMap can test the length
     * without a null check.
     */
    public Recipe[] recipes = new Recipe[0];
    public CreateWith[] createWith = new CreateWith[0];
    
    /**
     * Encoded last, after createWith, as a short-count list.
     */
    public short[] travel = new short[0];

    // UI
    public boolean showOnMap;
    
    // model
    public String model;
    public String attachModel;
    public float eternalPrice;
    public float improvePrice;
    /**
     * These model arrays use a one-byte count, so read rebuilds them correctly only for 0 to 127
     * entries.
     */
    public byte[] hairModel = new byte[0];
    public byte[] bodyModel = new byte[0];
    public byte[] legsModel = new byte[0];
    public String wearModel;
    public boolean fixedRotation;
    
    public float credits;
    public float spawnQuality;
    
    /**
     * Only id feeds the hash, matching equals; for example id 7 gives 31 * 1 + 7 = 38.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain Dna with
     * the same id; every field except id is ignored.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Dna other = (Dna) obj;
        if (id != other.id) return false;
        return true;
    }

    /**
     * Consumes fields in the order write emits them, which is not declaration order: maxWeight and
     * defense follow weight, and ammoDna follows curedDna.
     */
    @Override
    public void read(MessageInputStream in) throws IOException
    {
        id = in.readShort();
        name = in.readUTF();
        category = in.readByte();
        color = in.readInt();
        
        iconX = in.readShort();
        iconY = in.readShort();
        iconIsChar = in.readBoolean();
        
        controller = in.readUTF();
        model = in.readUTF();
        attachModel = in.readUTF();
        wearModel = in.readUTF();
        // Each model array is rebuilt from its own one-byte count followed by its bytes.
        hairModel = readBytes(in);
        bodyModel = readBytes(in);
        legsModel = readBytes(in);

        respawner = in.readBoolean();
        showOnMap = in.readBoolean();
        scale = in.readFloat();
        fixedRotation = in.readBoolean();
        spawnQuality = in.readFloat();
        qualityCost = in.readFloat();
        improve = in.readByte();
        security = in.readByte();
        
        health = in.readShort();
        energy = in.readShort();
        weight = in.readShort();
        maxWeight = in.readShort();
        defense = in.readShort();
        
        sellPrice = in.readFloat();
        improvePrice = in.readFloat();
        eternalPrice = in.readFloat();
        credits = in.readFloat();
        
        equip = in.readByte();
        actions = in.readInt();
        healthCost = in.readShort();
        energyCost = in.readShort();
        healthDamage = in.readShort();
        ammoCost = in.readShort();
        healthHeal = in.readShort();
        energyHeal = in.readShort();
        autoHeal = in.readFloat();
        rate = in.readFloat();
        viewRange = in.readShort();
        actionRange = in.readFloat();
        attentionRange = in.readByte();
        explosionRange = in.readByte();
        healRange = in.readByte();
        snap = in.readFloat();

        surface = in.readInt();
        mobility = in.readInt();
        useTerrainHeight = in.readBoolean();
        useChannelQuality = in.readBoolean();
        modifiable = in.readBoolean();
        
        fly = in.readShort();
        speed = in.readFloat();
        boundsX = in.readFloat();
        boundsY = in.readFloat();
        boundsZ = in.readFloat();
        density = in.readByte();
        abundance = in.readByte();
        order = in.readShort();
        group = in.readInt();

        attackedBy = in.readInt();
        consumedBy = in.readInt();
        healedBy = in.readInt();
        chase = in.readInt();
        evade = in.readInt();

        follow = in.readInt();
        guard = in.readInt();
        
        switchDna = in.readShort();
        expiredDna = in.readShort();
        consumedDna = in.readShort();
        burntDna = in.readShort();
        deadDna = in.readShort();
        impactDna = in.readShort();
        infectedDna = in.readShort();
        curedDna = in.readShort();
        ammoDna = in.readShort();

        deathTimer = in.readShort();
        
        // Only blocks whose bit is set follow on the stream; for a clear bit nothing is read for
        // that block.
        int options = in.readInt();
        if ((options & LIGHT) == LIGHT)
        {
            light = new Light();
            light.range = in.readFloat();
            light.r = in.readFloat();
            light.g = in.readFloat();
            light.b = in.readFloat();
        }
        
        if ((options & SPLIT) == SPLIT)
        {
            split = new Split();
            split.random = in.readByte();
            split.range = in.readShort();
            split.amountsAndDnas = readShorts(in);
        }
        
        if ((options & SPAWN) == SPAWN)
        {
            spawn = new Spawn();
            spawn.interval = in.readShort();
            spawn.range = in.readShort();
            spawn.dnas = readShorts(in);
        }

        if ((options & GENERATE) == GENERATE)
        {
            generate = new Generate();
            generate.interval = in.readShort();
            generate.always = in.readBoolean();
            generate.dnas = readShorts(in);
        }

        if ((options & MORPH) == MORPH)
        {
            morph = new Morph();
            morph.delay = in.readShort();
            morph.dnas = readShorts(in);
        }

        if ((options & CONTAINER) == CONTAINER)
        {
            container = new Container();
            container.stash = in.readBoolean();
            container.conservation = in.readFloat();
            container.dnas = readShorts(in);
        }
        
        if ((options & LOCATION) == LOCATION)
        {
            location = new Location();
            location.x = in.readShort();
            location.y = in.readShort();
            location.channel = in.readUTF();
        }
        if ((options & WAVE) == WAVE)
        {
            wave = new Wave();
            wave.interval = in.readShort();
            wave.spawnerDnaId = in.readShort();
            wave.amountsAndDnas = readShorts(in);
        }
        
        // Recipe and createWith counts are signed bytes, so read and write agree only for 0 to 127
        // entries.
        int recipeCount = in.readByte();
        recipes = new Recipe[recipeCount];
        for (int i = 0; i < recipes.length; i++)
        {
            recipes[i] = new Recipe();
            recipes[i].crafterDnaId = in.readShort();
            recipes[i].morphCrafter = in.readBoolean();
            recipes[i].price = in.readFloat();
            recipes[i].ingredients = readShorts(in);
        }
        
        int createWithCount = in.readByte();
        createWith = new CreateWith[createWithCount];
        for (int i = 0; i < createWith.length; i++)
        {
            createWith[i] = new CreateWith();
            // amount is an int field but travels as one byte, so only values from -128 to 127
            // survive the round trip.
            createWith[i].amount = in.readByte();
            createWith[i].always = in.readBoolean();
            createWith[i].dnas = readShorts(in);
        }
        
        // travel is the final field; inside a DnaList the next Dna starts right after it.
        travel = readShorts(in);
    }
    
    /**
     * Reads a one-byte count, then that many UTF strings, the layout writeStrings produces; counts
     * from 0 to 127 round-trip.
     */
    String[] readStrings(DataInputStream in) throws IOException
    {
        byte count = in.readByte();
        String[] result = new String[count];
        for (int i = 0; i < count; i++)
        {
            result[i] = in.readUTF();
        }
        return result;
    }
    
    /**
     * Reads a signed short count, then that many shorts; for example a count of 2 followed by 5
     * and 9 yields {5, 9}. Counts from 0 to 32767 round-trip.
     */
    private short[] readShorts(MessageInputStream in) throws IOException
    {
        int count = in.readShort();
        short[] result = new short[count];
        for (int i = 0; i < count; i++)
        {
            result[i] = in.readShort();
        }
        return result;
    }

    /**
     * Inverse of writeBytes: a one-byte count, then that many single bytes.
     */
    private byte[] readBytes(MessageInputStream in) throws IOException
    {
        int count = in.readByte();
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++)
        {
            result[i] = in.readByte();
        }
        return result;
    }

    /**
     * Declared here, but both read and write encode these two right after weight.
     */
    public short maxWeight;
    public short defense;

    /**
     * Must mirror read field for field; adding, dropping or moving one write without the same
     * change in read shifts every later field.
     */
    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeShort(id);
        out.writeUTF(name);
        out.writeByte(category);
        out.writeInt(color);
        
        out.writeShort(iconX);
        out.writeShort(iconY);
        out.writeBoolean(iconIsChar);

        out.writeUTF(controller);
        out.writeUTF(model);
        out.writeUTF(attachModel);
        out.writeUTF(wearModel);
        writeBytes(hairModel, out);
        writeBytes(bodyModel, out);
        writeBytes(legsModel, out);

        out.writeBoolean(respawner);
        out.writeBoolean(showOnMap);
        out.writeFloat(scale);
        out.writeBoolean(fixedRotation);
        out.writeFloat(spawnQuality);
        out.writeFloat(qualityCost);
        out.writeByte(improve);
        out.writeByte(security);

        out.writeShort(health);
        out.writeShort(energy);
        out.writeShort(weight);
        out.writeShort(maxWeight);
        out.writeShort(defense);

        out.writeFloat(sellPrice);
        out.writeFloat(improvePrice);
        out.writeFloat(eternalPrice);
        out.writeFloat(credits);

        out.writeByte(equip);
        out.writeInt(actions);
        out.writeShort(healthCost);
        out.writeShort(energyCost);
        out.writeShort(healthDamage);
        out.writeShort(ammoCost);
        out.writeShort(healthHeal);
        out.writeShort(energyHeal);
        out.writeFloat(autoHeal);
        out.writeFloat(rate);
        out.writeShort(viewRange);
        out.writeFloat(actionRange);
        out.writeByte(attentionRange);
        out.writeByte(explosionRange);
        out.writeByte(healRange);
        out.writeFloat(snap);
        
        out.writeInt(surface);
        out.writeInt(mobility);
        out.writeBoolean(useTerrainHeight);
        out.writeBoolean(useChannelQuality);
        out.writeBoolean(modifiable);
        
        out.writeShort(fly);
        out.writeFloat(speed);
        out.writeFloat(boundsX);
        out.writeFloat(boundsY);
        out.writeFloat(boundsZ);
        out.writeByte(density);
        out.writeByte(abundance);
        out.writeShort(order);
        out.writeInt(group);
        
        out.writeInt(attackedBy);
        out.writeInt(consumedBy);
        out.writeInt(healedBy);
        out.writeInt(chase);
        out.writeInt(evade);

        out.writeInt(follow);
        out.writeInt(guard);
        
        out.writeShort(switchDna);
        out.writeShort(expiredDna);
        out.writeShort(consumedDna);
        out.writeShort(burntDna);
        out.writeShort(deadDna);
        out.writeShort(impactDna);
        out.writeShort(infectedDna);
        out.writeShort(curedDna);
        out.writeShort(ammoDna);

        out.writeShort(deathTimer);

        // Rebuilt on every call, so the flags match the current non-null references; for example
        // only morph and wave set give 0x1 | 0x80 = 0x81.
        int options = 0;
        if (light != null) options |= LIGHT;
        if (split != null) options |= SPLIT;
        if (spawn != null) options |= SPAWN;
        if (generate != null) options |= GENERATE;
        if (morph != null) options |= MORPH;
        if (container != null) options |= CONTAINER;
        if (location != null) options |= LOCATION;
        if (wave != null) options |= WAVE;
        out.writeInt(options);

        // Blocks are written in the same fixed order read expects, regardless of their bit values.
        if (light != null)
        {
            out.writeFloat(light.range);
            out.writeFloat(light.r);
            out.writeFloat(light.g);
            out.writeFloat(light.b);
        }
        
        if (split != null)
        {
            out.writeByte(split.random);
            out.writeShort(split.range);
            writeShorts(split.amountsAndDnas, out);
        }
        
        if (spawn != null)
        {
            out.writeShort(spawn.interval);
            out.writeShort(spawn.range);
            writeShorts(spawn.dnas, out);
        }
        
        if (generate != null)
        {
            out.writeShort(generate.interval);
            out.writeBoolean(generate.always);
            writeShorts(generate.dnas, out);
        }

        if (morph != null)
        {
            out.writeShort(morph.delay);
            writeShorts(morph.dnas, out);
        }
        
        if (container != null)
        {
            out.writeBoolean(container.stash);
            out.writeFloat(container.conservation);
            writeShorts(container.dnas, out);
        }
        
        if (location != null)
        {
            out.writeShort(location.x);
            out.writeShort(location.y);
            out.writeUTF(location.channel);
        }
        if (wave != null)
        {
            out.writeShort(wave.interval);
            out.writeShort(wave.spawnerDnaId);
            writeShorts(wave.amountsAndDnas, out);
        }
        
        out.writeByte(recipes.length);
        for (int i = 0; i < recipes.length; i++)
        {
            out.writeShort(recipes[i].crafterDnaId);
            out.writeBoolean(recipes[i].morphCrafter);
            out.writeFloat(recipes[i].price);
            writeShorts(recipes[i].ingredients, out);
        }

        out.writeByte(createWith.length);
        for (int i = 0; i < createWith.length; i++)
        {
            // Truncated to one byte to match the readByte in read.
            out.writeByte(createWith[i].amount);
            out.writeBoolean(createWith[i].always);
            writeShorts(createWith[i].dnas, out);
        }
        
        writeShorts(travel, out);
    }

    /**
     * Writes a one-byte count, then each string with writeUTF, the layout readStrings consumes.
     */
    void writeStrings(String[] items, MessageOutputStream out) throws IOException
    {
        out.writeByte(items.length);
        for (int i = 0; i < items.length; i++)
        {
            out.writeUTF(items[i]);
        }
    }

    /**
     * Writes the length as a short, then each element; the array must be non-null, so sub-block id
     * lists have to be set before write.
     */
    private void writeShorts(short[] items, MessageOutputStream out) throws IOException
    {
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++)
        {
            out.writeShort(items[i]);
        }
    }

    /**
     * One-byte count, then the raw bytes, matching readBytes.
     */
    private void writeBytes(byte[] items, MessageOutputStream out) throws IOException
    {
        out.writeByte(items.length);
        for (int i = 0; i < items.length; i++)
        {
            out.writeByte(items[i]);
        }
    }

    /**
     * Joins the text DNA, the id and the name with spaces; id 12 gives a string starting with DNA
     * 12.
     */
    @Override
    public String toString()
    {
        return "DNA " + id + " " + name;
    }
}
