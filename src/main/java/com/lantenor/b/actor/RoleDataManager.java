/*
 * Holds the game's player and monster stat tables, built from CSV rows into a single instance that
 * is created on first use. loadPlayerFile and loadMonsterFile read a table file into a list of
 * string arrays and pass it to loadPlayers or loadMonsters. Those skip the first row, parse each
 * well-formed row into a record and index it by its id column. Player records live in an array
 * indexed by id and monster records in a map keyed by id, so getPlayerData and getMonster return
 * null until the matching load has run.
 */
package com.lantenor.b.actor;

import com.lantenor.game.actor.RoleData;
import com.lantenor.util.AssetUtil;
import com.lantenor.util.CsvLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RoleDataManager {

    private static RoleDataManager instance = null;
    /**
     * Indexed by each row's id column, so a slot whose row was skipped stays null.
     */
    RoleData[] players;
    int playerCount; 
    /**
     * Raw map from boxed Integer id to MonsterData, which getMonster casts back on lookup.
     */
    HashMap monsters = new HashMap();

    private RoleDataManager() {

    }
    
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static RoleDataManager getInstance() {
        if (instance == null) {
            instance = new RoleDataManager();
        }
        return instance;
    }

    public RoleData getPlayerData(int job) {
        // The bounds check uses playerCount, so a negative or too-large job, or any call before a
        // load (count 0), gives null. A slot left empty by a malformed row also gives null.
        if (job >= 0 && job < playerCount) {
            return players[job];
        }
        return null;
    }

    public boolean loadPlayers(ArrayList values) {
        // An empty or null list returns false before clearPlayers runs, so the previously loaded
        // table stays in place.
        if (values == null || values.size() == 0) {
            AssetUtil.logVerbose("load base player, no datas");
            return false;
        }
        
        clearPlayers();
        
        // Row 0 is treated as a header, so a list of four rows yields playerCount 3 and expects
        // ids 0 to 2.
        playerCount = values.size() - 1;
        players = new RoleData[playerCount];
        if (players == null) {
            return false;
        } 
        
        for (int i = 1; i < values.size(); i++) {
            String[] cols = (String[])values.get(i);
            // A row without exactly 11 columns is skipped, but playerCount still counts it, so its
            // slot stays null.
            if (cols.length != 11) {
                continue;
            }
            int col = 0;
            RoleData player = new RoleData();
            // Column order is fixed: id, three base stats, weapon, speed, two more weapons, armor,
            // accessory, then attack speed as a float.
            player.id = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.baseStr = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.baseDex = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.baseInt = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.weaponId = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.speed = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.weaponId2 = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.weaponId3 = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.armorId = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.accessoryId = AssetUtil.parseIntOrNegOne(cols[col++]);
            player.attackSpeed = AssetUtil.parseFloatOrNegOne(cols[col++]);
            
            // The slot comes from the id column, not the row position, so each id must lie in
            // 0..playerCount-1. An id outside that range throws ArrayIndexOutOfBoundsException,
            // and a repeated id overwrites the earlier row.
            players[player.id] = player;
           
        }
        
        return true;
    }
    
    
    public MonsterData getMonster(int id) {
        // Autoboxing produces the same kind of Integer key that loadMonsters stores, so lookups
        // match by value.
        Integer key = id;
        if (false == monsters.containsKey(key)) {
            return null;
        }
        return (MonsterData)monsters.get(key);

    }
    
    public boolean loadPlayerFile() {
        ArrayList values = new ArrayList();
        // Whatever rows the reader adds are judged by loadPlayers; an empty list after reading
        // makes the result false.
        CsvLoader.readTableFile("data/player.csv", values);
        boolean success = loadPlayers(values);
        values.clear();
        return success;
    }
    public boolean loadMonsters(ArrayList values) {
        if (values == null || values.size() == 0) {
            AssetUtil.logVerbose("load monster, no datas");
            return false;
        }
        
        // Old monsters are cleared only after the empty check, so a load with no rows keeps the
        // previous table.
        clearMonsters();
        
        for (int i = 1; i < values.size(); i++) {
            String[] cols = (String[])values.get(i);
            // Rows without exactly 15 columns are ignored; the name column is kept as the raw
            // string.
            if (cols.length != 15) {
                continue;
            }
            int col = 0;
            MonsterData monster = new MonsterData();
            monster.id = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.name = cols[col++];
            monster.hp = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.attack = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.defense = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.speed = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.range = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.exp = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.gold = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.dropRate = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.level = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.moveType = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.attackType = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.soundId = AssetUtil.parseIntOrNegOne(cols[col++]);
            monster.scale = AssetUtil.parseFloatOrNegOne(cols[col++]);
            monster.npcId = monster.id;
        
            // Keyed by id, so a duplicate id replaces the earlier monster.
            monsters.put(monster.id, monster);

            
        }
        
        return true;
    }
    
    /**
     * Drops every record and resets playerCount, but only when a table exists. Afterward,
     * getPlayerData returns null for every job.
     */
    public void clearPlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                players[i] = null;
            }
            players = null;
            playerCount = 0;
        }
        
    }
    
    public boolean loadMonsterFile() {
        ArrayList values = new ArrayList();
        CsvLoader.readTableFile("data/monster.csv", values);
        boolean success = loadMonsters(values);
        values.clear();
        return success;
    }
    public void clearMonsters() {
        monsters.clear();
    }
    
    /**
     * Prints one line per slot to standard output. It needs a loaded table with no null slots,
     * because it dereferences each slot directly.
     */
    public void printPlayers() {
        for (int i = 0; i < players.length; i++) {
            System.out.println(String.format("%d  %d  %d  %d  %d  %d  %d  %d  %d  %d  %f", 
                    players[i].id,
                    players[i].baseStr,
                    players[i].baseDex,
                    players[i].baseInt,
                    players[i].weaponId,
                    players[i].speed,
                    players[i].weaponId2,
                    players[i].weaponId3,
                    players[i].armorId,
                    players[i].accessoryId,
                    players[i].attackSpeed));
        }
    }
    
}
