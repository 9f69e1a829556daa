/*
 * Lays out one row of sensor readouts as five vertical columns side by side: X, Y, Z, counts and
 * info. Every label is a public TextView whose text is set from outside. The cell sets only the
 * layout and a black text colour. Each of the X, Y and Z columns stacks accelerometer, gyroscope
 * and magnetometer rows. The count column stacks the matching counts in the same order, so the
 * rows line up across the columns. The info column holds the v, rssi and info labels.
 */
package com.example.coolgymsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SensorCell extends LinearLayout {
	/**
	 * Field initializers run after super(context) in the constructor, so getContext() already
	 * returns the context passed in.
	 */
	public TextView accXLabel = new TextView(getContext());
	public TextView accYLabel = new TextView(getContext());
	public TextView accZLabel = new TextView(getContext());
	public TextView accCountLabel = new TextView(getContext());
	
	public TextView gyrXLabel = new TextView(getContext());
	public TextView gyrYLabel = new TextView(getContext());
	public TextView gyrZLabel = new TextView(getContext());
	public TextView gyrCountLabel = new TextView(getContext());
	
	public TextView magXLabel = new TextView(getContext());
	public TextView magYLabel = new TextView(getContext());
	public TextView magZLabel = new TextView(getContext());
	public TextView magCountLabel = new TextView(getContext());
	
	public TextView vLabel = new TextView(getContext());
	public TextView rssiLabel = new TextView(getContext());
	public TextView infoLabel = new TextView(getContext());
	
	public SensorCell(Context context) {
		super(context);
		LinearLayout xV = createVLayout(), yV = createVLayout(),
				zV = createVLayout(), countV = createVLayout(),
				infoV = createVLayout();
		// All columns get the same width setting and a weight of 1, so the five columns share the
		// row width evenly.
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
	 	// Inside each vertical column, a weight of 1 gives every label an equal share of any extra
	 	// height.
	 	LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
	 	this.addView(xV,vParams);
	 	this.addView(yV,vParams);
	 	this.addView(zV,vParams);
	 	this.addView(countV,vParams);
	 	this.addView(infoV,vParams);

	 	// xV, yV and zV hold the X, Y and Z axes. Each stacks acc, gyr and mag rows in that order.
	 	xV.addView(accXLabel,textParams);
	 	yV.addView(accYLabel,textParams);
	 	zV.addView(accZLabel,textParams);
	 	
	 	xV.addView(gyrXLabel,textParams);
	 	yV.addView(gyrYLabel,textParams);
	 	zV.addView(gyrZLabel,textParams);
	 	
	 	xV.addView(magXLabel,textParams);
	 	yV.addView(magYLabel,textParams);
	 	zV.addView(magZLabel,textParams);
	 	
	 	// Counts are added in accelerometer, gyroscope, magnetometer order, so each count sits
	 	// level with its axis rows.
	 	countV.addView(accCountLabel,textParams);
	 	countV.addView(gyrCountLabel,textParams);
	 	countV.addView(magCountLabel,textParams);
	 	
	 	infoV.addView(vLabel,textParams);
	 	infoV.addView(rssiLabel,textParams);
	 	infoV.addView(infoLabel,textParams);
	 	
	 	// The text colour is fixed to black here and does not follow the theme's text colour.
	 	accXLabel.setTextColor(Color.BLACK);
	 	accYLabel.setTextColor(Color.BLACK);
	 	accZLabel.setTextColor(Color.BLACK);
	 	gyrXLabel.setTextColor(Color.BLACK);
	 	gyrYLabel.setTextColor(Color.BLACK);
	 	gyrZLabel.setTextColor(Color.BLACK);
	 	magXLabel.setTextColor(Color.BLACK);
	 	magYLabel.setTextColor(Color.BLACK);
	 	magZLabel.setTextColor(Color.BLACK);

	 	accCountLabel.setTextColor(Color.BLACK);
	 	gyrCountLabel.setTextColor(Color.BLACK);
	 	magCountLabel.setTextColor(Color.BLACK);
	 	vLabel.setTextColor(Color.BLACK);
	 	rssiLabel.setTextColor(Color.BLACK);
	 	infoLabel.setTextColor(Color.BLACK);
	}
	/**
	 * Each column is vertical, centres its children and has 10 pixels of padding on every side,
	 * since setPadding takes pixels.
	 */
	private LinearLayout createVLayout(){
		LinearLayout newLayout = new LinearLayout(getContext());
		newLayout.setOrientation(LinearLayout.VERTICAL);
		newLayout.setGravity(Gravity.CENTER);
		newLayout.setPadding(10, 10, 10, 10);
	 	return newLayout;
	}
}
