/*
 * A command-line tool that compiles XML definition trees under a source directory into binary .dat
 * files in sibling Server and Client directories. compile clears the shared maps, runs a
 * registration pass and then a parse pass over Dnas, and writes all DNAs to both outputs. Unless
 * the mode is "dnas", it then handles Objectives, Terrains.xml and Maps. recurse walks files
 * depth-first and hands each one to a visitor, counting failures instead of stopping. The parsers
 * share results through the protected maps.
 */
package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveList;
import fabrica.api.world.TerrainDna;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.DnaUtils;
import fabrica.utils.Visitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Compiles XML files containing definitions of data.
 *
 */
public class Compiler {
    /**
     * Counts files whose visitor threw; compile resets it, and it decides whether later phases
     * run.
     */
    private int errorCount;

    /**
     * The first argument is the source directory (default "./"); the second is a mode, and only
     * "dnas" changes anything.
     */
    public static void main(String[] args) throws IOException {
        String src = "./";
        String params = null;

        if (args.length >= 1) {
            src = args[0];
        }
        
        if (args.length >= 2) {
        	params = args[1];
        }

        // Canonical form makes getParentFile work for relative input: "./" run from /game/data
        // becomes /game/data, whose parent is /game.
        File srcDir = new File(src).getCanonicalFile();
        
        new Compiler().compile(srcDir, params);
    }

    public void compile( File srcDirectory, String params ) throws IOException {

        // Recreated on each call so a reused Compiler starts empty; the parsers fill them through
        // this instance.
        mapElementByName = new HashMap<String, Element>();
        mapById = new HashMap<Short, Dna>();
        mapByName = new HashMap<String, Dna>();
        terrainMap = new HashMap<String, TerrainDna>();
        objectiveMap = new LinkedHashMap<Short, Objective>();
        
        this.errorCount = 0;

        // Only the exact lowercase "dnas" counts; null or any other value runs all phases.
        boolean dnasOnly = "dnas".equals( params );
        
        File inputDnaDirectory = new File(srcDirectory, "Dnas/").getCanonicalFile();
        // If any file fails this registration pass, the parse pass and every output are skipped
        // and only the error banner prints.
        recurse(inputDnaDirectory, new DnaRegisterParser(this));
        if ( errorCount > 0 ) {
	        	System.err.println("===============================================");
				System.err.println("DNA ERROR(S): " + errorCount);
				System.err.println("===============================================");
        } else {
        	// Failures in this second pass add to the same counter, which is checked again below.
        	recurse(inputDnaDirectory, new DnaParser(this));
        	
		    System.out.println( "Compiling DNAs from " + inputDnaDirectory.getAbsolutePath() + "..." );
		    // This is the number of distinct ids in mapById, not the number of files read.
		    System.out.println( "Total files compiled: " + mapById.size() );
		    if ( errorCount <= 0 ) {
		        DnaList dnaList = new DnaList();
		        // Array order follows the HashMap's iteration over ids.
		        dnaList.dnas = new Dna[mapById.size()];

		        int i = 0;
		        for (Dna dna : mapById.values()) {
		            dnaList.dnas[i] = dna;
		            i++;
		        }

	            // Paths are relative to the source directory's parent: with /game/data, output
	            // goes to /game/Server/dnas.dat and /game/Client/dnas.dat, and FileOutputStream
	            // throws if those directories are missing.
	            File outputDnaFile = new File(srcDirectory.getParentFile(), "Server/dnas.dat").getCanonicalFile();
	            MessageOutputStream os = new DataMessageOutputStream(new FileOutputStream(outputDnaFile));
	            try {
	                dnaList.write(os);
	                System.out.println("Dna file saved as: " + outputDnaFile.getCanonicalPath());
	            } finally {
	                // Closed in finally so the file handle is released even if the write throws.
	                os.close();
	            }
	            
		    	// Copy to the client
		        File outputClientDnaFile = new File(srcDirectory.getParentFile(), "Client/dnas.dat").getCanonicalFile();
	            os = new DataMessageOutputStream(new FileOutputStream(outputClientDnaFile));
	            try {
	                dnaList.write(os);
	                System.out.println("Dna file saved as: " + outputClientDnaFile.getCanonicalPath());
	            } finally {
	                os.close();
	            }

		        
		        if ( dnasOnly ) {
		            // Saving price list
		            DnaMap.init(dnaList);
		        	DnaUtils.exportPriceList();
		        }    
		    } else {
	        	System.err.println("===============================================");
				System.err.println("DNA ERROR(S): " + errorCount);
				System.err.println("===============================================");
		    }
	        
	        // Objectives, terrains and maps still compile when the second DNA pass had errors;
	        // only a first-pass failure skips them.
	        if ( dnasOnly ) {
	        	System.out.println( "Compiled DNAs only." );
	        } else {
		        File questsDir = new File(srcDirectory, "Objectives");
		        System.out.println( "Compiling Objectives from " + questsDir.getAbsolutePath() + "..." );
		        recurse(questsDir, new ObjectiveParser(this));
		
		        // Saving objectives in a separate file
		        {
		            File outputObjetivesFile = new File(srcDirectory.getParentFile(), "Server/objectives.dat").getCanonicalFile();
		            MessageOutputStream os = new DataMessageOutputStream(new FileOutputStream(outputObjetivesFile));
		            try {
		                ObjectiveList objectiveList = new ObjectiveList();
		                
		                // The LinkedHashMap keeps insertion order, so objectives are written in
		                // the order the parser added them.
		                objectiveList.addAll( objectiveMap.values() );
		                objectiveList.write(os);
		                System.out.println(objectiveList.items.length + " objectives saved as: " + outputObjetivesFile.getCanonicalPath());
		            } finally {
		                os.close();
		            }
		        }
	
		        File inputTerrainDnaFile = new File(srcDirectory, "Terrains.xml");
		        System.out.println( "Compiling Terrain DNAS from " + inputTerrainDnaFile.getAbsolutePath() + "..." );
		        // recurse also takes a single file, since a non-directory is passed straight to
		        // the visitor.
		        recurse(inputTerrainDnaFile, new TerrainDnaParser(this));
		
		        File mapsFile = new File(srcDirectory, "Maps");
		        System.out.println( "Compiling maps from " + mapsFile.getAbsolutePath() + "..." );
		        recurse(mapsFile, new MapParser(this));
	        }
        }
    }

    protected void recurse(File file, Visitor<File> visitor) {
        if (file.isDirectory()) {
            // Children are visited in the order listFiles returns them.
            for (File child : file.listFiles()) {
                recurse(child, visitor);
            }
        } else {
            try {
                visitor.visit(file);
            } catch (CompilerException e) {
                errorCount++;
                
                String target = file.getParent() + File.separator + file.getName();
                System.err.println("===================================================");
                System.err.println("ERROR: " + e.getMessage() + " @ " + target);
                System.err.println("===================================================");
                
            } catch (Throwable e) {
                errorCount++;
                
                System.err.println("===================================================");
                System.err.println("EXCEPTION: " + file.getAbsolutePath());
                System.err.println("===================================================");
                e.printStackTrace();
                
            }
        }
    }


    /**
     * Registries shared with the parsers, which read and fill them during the passes.
     */
    protected Map<String, Dna> mapByName;
    protected Map<Short, Dna> mapById;
	protected Map<String, Element> mapElementByName;
	protected Map<String, TerrainDna> terrainMap;
	protected Map<Short, Objective> objectiveMap;
}
