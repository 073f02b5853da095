/*
 * Mutable record pairing a length and a CRC value with a VMStandardFilters type; the constructor
 * sets all three, and the setters can later replace any of them without validation.
 */
package com.garralin.cloudquery_leader.unrar.unpack.vm;

public class VMStandardFilterSignature {
	private int length;
	private int CRC;
	private VMStandardFilters type;

	public VMStandardFilterSignature(int length, int crc,
			VMStandardFilters type) {
		this.length = length;
		CRC = crc;
		this.type = type;
	}

	public int getCRC() {
		return CRC;
	}

	public int getLength() {
		return length;
	}

	public VMStandardFilters getType() {
		return type;
	}

	public void setCRC(int crc) {
		CRC = crc;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setType(VMStandardFilters type) {
		this.type = type;
	}

}
