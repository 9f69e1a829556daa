/*
 * Lays out a row of four horizontal progress bars, for accelerometer, gyroscope, magnetometer and
 * count. Each bar has a TextView caption below it in its own vertical column. Bars and labels are
 * public, so outside code sets the progress and the text. The cell itself fixes each maximum at
 * 100 and places a secondary progress marker.
 */
package com.example.coolgymsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatusCell extends LinearLayout {
	/**
	 * The three-argument constructor with progressBarStyleHorizontal yields a horizontal bar
	 * rather than a spinner. Field initializers run after super(context), so getContext() is
	 * already usable.
	 */
	public ProgressBar accBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
	public TextView accLabel;
	public ProgressBar gyrBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
	public TextView gyrLabel;
	public ProgressBar magBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
	public TextView magLabel;
	public ProgressBar countBar = new ProgressBar(getContext(),null,android.R.attr.progressBarStyleHorizontal);
	public TextView countLabel;
	
	public StatusCell(Context context) {
		super(context);
		// With a maximum of 100, a secondary progress of 50 marks the midpoint of each sensor bar.
		// The count bar's marker sits at 48 instead.
		accBar.setMax(100);
		accBar.setSecondaryProgress(50);
		gyrBar.setMax(100);
		gyrBar.setSecondaryProgress(50);
		magBar.setMax(100);
		magBar.setSecondaryProgress(50);
		countBar.setMax(100);
		countBar.setSecondaryProgress(48);
		accLabel = new TextView(getContext());
		gyrLabel = new TextView(getContext());
		magLabel = new TextView(getContext());
		countLabel = new TextView(getContext());
		LinearLayout progressV1 = createVLayout(), 
						progressV2 = createVLayout(), progressV3 = createVLayout(), progressV4 = createVLayout();
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
	 	LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,1);
	 	
	 	this.addView(progressV1,vParams);
	 	this.addView(progressV2,vParams);
	 	this.addView(progressV3,vParams);
	 	this.addView(progressV4,vParams);

	 	// Bars are added before labels, so each caption appears beneath its bar in the column.
	 	progressV1.addView(accBar,progressParams);
	 	progressV2.addView(gyrBar, progressParams);
	 	progressV3.addView(magBar,progressParams);
	 	progressV4.addView(countBar,progressParams);

	 	progressV1.addView(accLabel,progressParams);
	 	progressV2.addView(gyrLabel, progressParams);
	 	progressV3.addView(magLabel,progressParams);
	 	progressV4.addView(countLabel,progressParams);
	}
	/**
	 * Each column is vertical, centred and padded by 10 pixels on every side.
	 */
	private LinearLayout createVLayout(){
		LinearLayout newLayout = new LinearLayout(getContext());
		newLayout.setOrientation(LinearLayout.VERTICAL);
		newLayout.setGravity(Gravity.CENTER);
		newLayout.setPadding(10, 10, 10, 10);
	 	return newLayout;
	}
}
