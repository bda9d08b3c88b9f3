/*
 * Keeps one shared set of attack definitions keyed by id, built from a CSV table whose first row
 * names the fields. loadAttacksFromFile reads the table through CsvLoader and hands it to
 * loadAttacks, which empties the map and builds an AttackProp for each well-formed row; getAttack
 * then looks entries up.
 */
package com.lantenor.attack2;

import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AttackManager {
	
	private AttackManager() {
	}
	
	private static AttackManager instance = null;
	
	public static AttackManager getInstance() {
		if (instance == null) {
			instance = new AttackManager();
		}
		
		return instance;
	}
	
	/**
	 * Maps the boxed attack id to its AttackProp; if a later row has an id already present, it
	 * replaces the earlier one.
	 */
	HashMap attacks = new HashMap();
	
	/**
	 * Returns null for an id that was never loaded.
	 */
	public AttackProp getAttack(int id) {
		return (AttackProp)attacks.get(id);
	}
	
	public void addAttack(AttackProp attack) {
		attacks.put(attack.id, attack);
	}
	
	/**
	 * A null or empty table returns false and keeps the current attacks. Otherwise the map is
	 * cleared and the result is true, even if no row survives; rows whose field count differs from
	 * the header are skipped without a log.
	 */
	public boolean loadAttacks(ArrayList table) {
		boolean res = false;
		if ((table != null) && (table.size() != 0)) {
			clear();
			res = true;
			
			// the first row is the header: it names the field of each column
			String[] header = (String[])table.get(0);
			for (int i = 1; i < table.size(); ++i) {
				String[] fields = (String[])table.get(i);
				if ((fields != null) && (fields.length == header.length)) {
					AttackProp a = new AttackProp();
					for (int index = 0; index < fields.length; ++index) {
						// Column index pairs each value with the header name at the same position,
						// so the id key comes from whatever setField stored.
						a.setField(header[index], fields[index].trim());
					}
					addAttack(a);
				}
			}
		}
		return res;
	}
	
	public boolean loadAttacksFromFile() {
		ArrayList attacksFile = new ArrayList();
		String filename = "data/attack.csv";
		CsvLoader.readTableFile(filename, attacksFile);
		boolean res = loadAttacks(attacksFile);
		attacksFile.clear();
		
		return res;
	}
	
	public void clear() {
		attacks.clear();
	}
}
