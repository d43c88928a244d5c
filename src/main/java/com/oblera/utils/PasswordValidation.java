package com.oblera.utils;

import android.content.Context;

import com.oblera.inteface.ValidatePasswordInterface;
import com.oblera.model.Block;
import com.oblera.model.Stat;
import com.priroro.oblera.R;

import java.util.ArrayList;

/**
 * Checks a new password and rates its strength. The callers let only letters and digits through,
 * so the blocks are the lower-case letters, the upper-case letters and the digits.
 */
public class PasswordValidation {
	private static final int MIN_LENGTH = 6;
	/** This many characters in a row that repeat or follow each other in a block are refused. */
	private static final int RUN_LENGTH = 3;
	private static final int NO_STEP = Integer.MIN_VALUE;

	private Context context;
	private ArrayList<Block> blocks;

	public PasswordValidation(Context context) {
		this.context = context;
	}

	/**
	 * Calls back at once: (true, null) when the password is acceptable, otherwise (false, the
	 * message to show). Refused are passwords shorter than MIN_LENGTH, passwords with a run such as
	 * "aaa", "abc" or "321", and passwords whose characters all come from one block.
	 */
	public void validatePassword(String password, ValidatePasswordInterface callback) {
		if (password.length() < MIN_LENGTH) {
			callback.onValidationCallback(false, context.getString(R.string.pass_length));
		} else if (hasRun(password)) {
			callback.onValidationCallback(false, context.getString(R.string.pass_cons));
		} else if (getUsedStats(password).size() < 2) {
			callback.onValidationCallback(false, context.getString(R.string.pass_plain));
		} else {
			callback.onValidationCallback(true, null);
		}
	}

	/**
	 * Builds the blocks on first use and returns them.
	 */
	public ArrayList<Block> getBlockArray() {
		if (blocks == null) {
			blocks = new ArrayList<>();
			blocks.add(new Block("abcdefghijklmnopqrstuvwxyz"));
			blocks.add(new Block("ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
			blocks.add(new Block("0123456789"));
		}
		return blocks;
	}

	/**
	 * log10 of how many passwords of this length can be made from the blocks it uses: six
	 * lower-case letters and digits give 6 * log10(36) = 9.3. Callers show below 10 as weak, below
	 * 20 as medium and the rest as strong.
	 */
	public double getScore(String password) {
		int poolSize = 0;
		for (Stat stat : getUsedStats(password)) {
			poolSize += stat.getBlock().getChars().length();
		}
		return poolSize > 0 ? password.length() * Math.log10(poolSize) : 0;
	}

	/**
	 * One Stat for each block the password uses, with the number of its characters in that block.
	 */
	private ArrayList<Stat> getUsedStats(String password) {
		ArrayList<Stat> stats = new ArrayList<>();
		for (Block block : getBlockArray()) {
			int count = 0;
			for (int i = 0; i < password.length(); i++) {
				if (block.getChars().indexOf(password.charAt(i)) >= 0) {
					count++;
				}
			}
			if (count > 0) {
				Stat stat = new Stat();
				stat.setBlock(block);
				stat.setCount(count);
				stats.add(stat);
			}
		}
		return stats;
	}

	/**
	 * True when RUN_LENGTH characters in a row move by the same step of -1, 0 or 1 inside one block.
	 */
	private boolean hasRun(String password) {
		int run = 1;
		int lastStep = NO_STEP;
		for (int i = 1; i < password.length(); i++) {
			int step = getStep(password.charAt(i - 1), password.charAt(i));
			if (step == NO_STEP) {
				run = 1;
			} else if (run > 1 && step == lastStep) {
				run++;
			} else {
				run = 2;
			}
			lastStep = step;
			if (run >= RUN_LENGTH) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The distance from one character to the next inside their block when it is -1, 0 or 1, else
	 * NO_STEP.
	 */
	private int getStep(char from, char to) {
		for (Block block : getBlockArray()) {
			int a = block.getChars().indexOf(from);
			int b = block.getChars().indexOf(to);
			if (a >= 0 && b >= 0 && Math.abs(b - a) <= 1) {
				return b - a;
			}
		}
		return NO_STEP;
	}
}
