/*
 * Holds one reading of nine float measurements and moves it between Android components as a
 * Parcelable. Setters fill the fields. writeToParcel flattens them into a Parcel as nine floats in
 * a fixed order, and CREATOR rebuilds an object by passing that Parcel to the private constructor,
 * which reads the floats back in the same order. That order is the Parcel format, so the two
 * methods must always change together.
 */
package com.garroto.vmssdk.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扬尘噪声基础数据
 *
 */
public class DustNoiseMsg implements Parcelable {

	/**
	 * 温度
	 */
	private float Temperature;

	/**
	 * 湿度
	 */
	private float Humidity;

	/**
	 * PM25检测
	 */
	private float PM25;

	/**
	 * PM10检测
	 */
	private float PM10;

	/**
	 * 风速
	 */
	private float WindSpeed;

	/**
	 * 风向
	 */
	private float WindDirection;

	/**
	 * 噪音
	 */
	private float Noise;

	/**
	 * (扬尘)Tsp 数据
	 */
	private float Tsp;

	/**
	 * (气压)Pressure 数据
	 */
	private float Pressure;

	/**
	 * Leaves every reading at 0.0f until its setter is called, so an unset value looks the same as
	 * a measured zero.
	 */
	public DustNoiseMsg() {

	}

	/**
	 * Each readFloat takes the next four bytes in sequence, so this list must mirror writeToParcel
	 * exactly; swapping the PM25 and PM10 lines here would silently give each field the other's
	 * value.
	 */
	private DustNoiseMsg(Parcel p) {

		Temperature = p.readFloat();
		Humidity = p.readFloat();
		PM25 = p.readFloat();
		PM10 = p.readFloat();
		WindSpeed = p.readFloat();
		WindDirection = p.readFloat();
		Noise = p.readFloat();
		Tsp = p.readFloat();
		Pressure = p.readFloat();
	}

	/**
	 * Android looks this field up by name when unparcelling, so it must stay public static final
	 * and be named CREATOR.
	 */
	public static final Creator<DustNoiseMsg> CREATOR = new Creator<DustNoiseMsg>() {
		public DustNoiseMsg createFromParcel(Parcel p) {
			return new DustNoiseMsg(p);
		}

		@Override
		public DustNoiseMsg[] newArray(int size) {
			return new DustNoiseMsg[size];
		}

	};

	@Override
	public int describeContents() {
		// Returns 0 because the fields are plain floats and carry no file descriptors.
		return 0;
	}

	/**
	 * (扬尘)Tsp 数据
	 * 
	 * @return
	 */
	public float getTsp() {
		return Tsp;
	}

	/**
	 * 湿度
	 * 
	 * @return
	 */
	public float getHumidity() {
		return Humidity;
	}

	/**
	 * 噪音
	 * 
	 * @return
	 */
	public float getNoise() {
		return Noise;
	}

	/**
	 * PM10检测
	 * 
	 * @return
	 */
	public float getPM10() {
		return PM10;
	}

	/**
	 * PM25检测
	 * 
	 * @return
	 */
	public float getPM25() {
		return PM25;
	}

	/**
	 * (气压)Pressure 数据
	 * 
	 * @return
	 */
	public float getPressure() {
		return Pressure;
	}

	/**
	 * 温度
	 * 
	 * @return
	 */
	public float getTemperature() {
		return Temperature;
	}

	/**
	 * 风向
	 * 
	 * @return
	 */
	public float getWindDirection() {
		return WindDirection;
	}

	/**
	 * 风速
	 * 
	 * @return
	 */
	public float getWindSpeed() {
		return WindSpeed;
	}

	/**
	 * (扬尘)Tsp 数据
	 * 
	 */
	public void setTsp(float tsp) {
		Tsp = tsp;
	}

	/**
	 * 湿度
	 * 
	 * 
	 */
	public void setHumidity(float humidity) {
		Humidity = humidity;
	}

	/**
	 * 噪音
	 * 
	 * 
	 */
	public void setNoise(float noise) {
		Noise = noise;
	}

	/**
	 * PM10检测
	 * 
	 * 
	 */
	public void setPM10(float pM10) {
		PM10 = pM10;
	}

	/**
	 * PM25检测
	 * 
	 * 
	 */
	public void setPM25(float pM25) {
		PM25 = pM25;
	}

	/**
	 * (气压)Pressure 数据
	 * 
	 * 
	 */
	public void setPressure(float pressure) {
		Pressure = pressure;
	}

	/**
	 * 温度
	 * 
	 * 
	 */
	public void setTemperature(float temperature) {
		Temperature = temperature;
	}

	/**
	 * 风向
	 * 
	 * 
	 */
	public void setWindDirection(float windDirection) {
		WindDirection = windDirection;
	}

	/**
	 * 风速
	 * 
	 * 
	 */
	public void setWindSpeed(float windSpeed) {
		WindSpeed = windSpeed;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// A new field must be written at the same position here as it is read in the Parcel
		// constructor.
		dest.writeFloat(Temperature);
		dest.writeFloat(Humidity);
		dest.writeFloat(PM25);
		dest.writeFloat(PM10);
		dest.writeFloat(WindSpeed);
		dest.writeFloat(WindDirection);
		dest.writeFloat(Noise);
		dest.writeFloat(Tsp);
		dest.writeFloat(Pressure);
	}
}
