/*
 * Writes every DNA entry that has any positive price to prices.csv in the working folder,
 * replacing earlier content. Rows are semicolon-separated and grouped by category, with a blank
 * line between groups.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DnaUtils {

	public static void exportPriceList() {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter("prices.csv", false)));
			out.println("Id;Name;Sell;Improve;Recipe;Price");
			ArrayList<Dna> listAll = new ArrayList<Dna>(DnaMap.listAll());
			Collections.sort(listAll, new Comparator<Dna>() {
								
				@Override
				public int compare(Dna o1, Dna o2) {
					return o1.name.compareTo(o2.name);
				}
			});
			// Collections.sort is stable, so this second sort by category keeps the name order
			// from the first sort within each category.
			Collections.sort(listAll, new Comparator<Dna>() {
				
				@Override
				public int compare(Dna o1, Dna o2) {
					return o1.category < o2.category ? -1 : o1.category > o2.category ? 1 : 0;
				}
			});
			// Starting at -1 puts a blank line before the first printed row unless that row's
			// category is -1.
			byte lastCategory = -1; 
			for (Dna dna : listAll) {
				StringBuilder sb = new StringBuilder();
				sb.append(dna.id).append(";").append(dna.name).append(";");
				// Prices are truncated to int when written.
				sb.append((int)dna.sellPrice).append(";");
				sb.append((int)dna.improvePrice);
				boolean hasPrice = dna.improvePrice > 0 || dna.sellPrice >0;
				if (dna.recipes != null) {
					// Each recipe with a positive price adds two columns: the crafter's name, or
					// "Player" when crafterDnaId is not positive, then the price.
					for (Recipe recipe : dna.recipes) {
						if (recipe.price > 0) {
							hasPrice = true;
							sb.append(";");
							if (recipe.crafterDnaId > 0)
								sb.append(DnaMap.get(recipe.crafterDnaId).name);
							else
								sb.append("Player");
							sb.append(";").append((int)recipe.price);
						}
					}
				}
				if (hasPrice) {
					if (dna.category != lastCategory) {
						lastCategory = dna.category;
						out.println();
					}
					out.println(sb.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
	}
	
}
