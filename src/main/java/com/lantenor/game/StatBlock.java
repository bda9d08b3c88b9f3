package com.lantenor.game;

/**
 * <code>StatBlock</code> 怪物的状态值
 */
public class StatBlock {

	/**
	 * 血量
	 */
	int hp;

	/**
	 * 蓝量
	 */
	int mp;

	/**
	 * 攻击力
	 */
	int attack;

	/**
	 * 防御力
	 */
	int defense;

	/**
	 * 精力
	 */
	int agility;

	/**
	 * 幸运
	 */
	int luck;

	/**
	 * 经验
	 */
	int exp;

	/**
	 * Manager that created this block; set once in the constructor.
	 */
	final PandoraManager owner;

	public StatBlock(PandoraManager o) {
		owner = o;
	}

}
