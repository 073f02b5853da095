/*
 * Holds one configuration entry, three ints and four strings, and moves it between Android
 * components as a Parcelable. writeToParcel writes the ints and then the strings in a fixed order,
 * and CREATOR rebuilds the entry through the protected constructor, which reads them back in that
 * same order. Because the constructor is protected, a subclass can reuse this read sequence before
 * reading its own fields.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class ICSystemConfig implements Parcelable {

	private int type;
	private int seq;
	private int stat;
	private String name;
	private String par1;
	private String par2;
	private String par3;

	public ICSystemConfig(){

	}

	/**
	 * Each read must match the type and position of its write: three readInt calls, then four
	 * readString calls. Parcel.readString returns null for a string that was written as null.
	 */
	protected ICSystemConfig(Parcel p) {
		type = p.readInt();
		seq = p.readInt();
		stat = p.readInt();
		name = p.readString();
		par1 = p.readString();
		par2 = p.readString();
		par3 = p.readString();
	}

	/**
	 * Android finds this field by its name when unparcelling, so it must remain public static
	 * final and be named CREATOR.
	 */
	public static final Creator<ICSystemConfig> CREATOR = new Creator<ICSystemConfig>() {
		public ICSystemConfig createFromParcel(Parcel p) {
			return new ICSystemConfig(p);
		}

		@Override
		public ICSystemConfig[] newArray(int size) {
			return new ICSystemConfig[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 描述
	 * 配置描述
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * pars.par1
	 *
	 * @return
	 */
	public String getPar1() {
		return par1;
	}

	/**
	 * pars.par2
	 *
	 * @return
	 */
	public String getPar2() {
		return par2;
	}

	/**
	 * pars.par3
	 *
	 * @return
	 */
	public String getPar3() {
		return par3;
	}

	/**
	 * 序号
	 *
	 * @return
	 */
	public int getSeq() {
		return seq;
	}

	/**
	 * 状态 0正常 -1禁止
	 *
	 * @return
	 */
	public int getStat() {
		return stat;
	}

	/**
	 * 配置类型 1-矩阵模板
	 *
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 描述
	 * 配置描述
	 *
	 *
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * pars.par1
	 *
	 *
	 */
	public void setPar1(String par1) {
		this.par1 = par1;
	}

	/**
	 * pars.par2
	 *
	 *
	 */
	public void setPar2(String par2) {
		this.par2 = par2;
	}

	/**
	 * pars.par3
	 *
	 *
	 */
	public void setPar3(String par3) {
		this.par3 = par3;
	}

	/**
	 * 序号
	 *
	 *
	 */
	public void setSeq(int seq) {
		this.seq = seq;
	}

	/**
	 * 状态 0正常 -1禁止
	 *
	 *
	 */
	public void setStat(int stat) {
		this.stat = stat;
	}

	/**
	 * 配置类型 1-矩阵模板
	 *
	 *
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(seq);
		dest.writeInt(stat);
		dest.writeString(name);
		dest.writeString(par1);
		dest.writeString(par2);
		dest.writeString(par3);
	}
}
