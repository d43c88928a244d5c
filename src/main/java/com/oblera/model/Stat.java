/*
 * Pairs a count with a Block, reachable through public fields or accessors.
 */
package com.oblera.model;

public class Stat {

	public int Count;
	public Block block;

	public void setCount(int Count) {
		this.Count = Count;
	}

	public void setBlock(Block block) {
		this.block = block;
	}

	public int getCount() {
		return this.Count;
	}

	public Block getBlock() {
		return this.block;
	}
}
