package com.lantenor.attack2;

import com.lantenor.util.CsvLoader;
import com.lantenor.util.Logger;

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
	
	HashMap attacks = new HashMap();
	
	public AttackProp getAttack(int id) {
		return (AttackProp)attacks.get(id);
	}
	
	public void addAttack(AttackProp attack) {
		attacks.put(attack.id, attack);
	}
	
	public boolean loadAttacks(ArrayList table) {
		boolean res = false;
		if ((table != null) && (table.size() != 0)) {
			clear();
			res = true;
			
			// the first row is the header
			for (int i = 1; i < table.size(); ++i) {
				String[] fields = (String[])table.get(i);
				if ((fields != null) && (fields.length == 15)) {
					AttackProp a = new AttackProp();
					int index = 0;
					a.id = Logger.parseIntOrNegOne(fields[index++]);
					a.attackType = Logger.parseIntOrNegOne(fields[index++]);
					a.targetType = Logger.parseIntOrNegOne(fields[index++]);
					a.range = Logger.parseFloatOrNegOne(fields[index++]);
					a.cooldown = Logger.parseFloatOrNegOne(fields[index++]);
					a.duration = Logger.parseFloatOrNegOne(fields[index++]);
					a.damage = Logger.parseIntOrNegOne(fields[index++]);
					a.effectId = Logger.parseIntOrNegOne(fields[index++]);
					a.soundId = Logger.parseIntOrNegOne(fields[index++]);
					a.hitCount = Logger.parseIntOrNegOne(fields[index++]);
					a.knockback = Logger.parseIntOrNegOne(fields[index++]);
					a.stunTime = Logger.parseIntOrNegOne(fields[index++]);
					a.speed = Logger.parseIntOrNegOne(fields[index++]);
					a.animIndex = Logger.parseIntOrNegOne(fields[index++]);
					a.lifeTime = Logger.parseFloatOrNegOne(fields[index++]);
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
