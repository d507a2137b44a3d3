/*
 * An immutable value holding a schedule's action, frequency and first-run timestamp as strings,
 * kept exactly as given, with no parsing or checking.
 */
package com.dalteria.scheduler;

/**
 * One schedule of a collection: what to do (action), how often (frequency) and
 * when first (timestamp; empty when not scheduled).
 */
public class Schedule {

	private final String action;
	private final String frequency;
	private final String timestamp;

	public Schedule(String action, String frequency, String timestamp) {
		this.action = action;
		this.frequency = frequency;
		this.timestamp = timestamp;
	}

	public String getAction() {
		return action;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
