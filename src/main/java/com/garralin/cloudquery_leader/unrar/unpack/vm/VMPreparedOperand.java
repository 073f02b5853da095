/*
 * Mutable holder for one prepared operand: a VMOpType tag plus three int fields, data, base and
 * offset, each read and written only through plain getters and setters with no checks.
 */
package com.garralin.cloudquery_leader.unrar.unpack.vm;

public class VMPreparedOperand {
	private VMOpType Type;
	private int Data;
	private int Base;
	private int offset;

	public int getBase() {
		return Base;
	}

	public int getData() {
		return Data;
	}

	public int getOffset() {
		return offset;
	}

	public VMOpType getType() {
		return Type;
	}

	public void setBase(int base) {
		Base = base;
	}

	public void setData(int data) {
		Data = data;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setType(VMOpType type) {
		Type = type;
	}

}
