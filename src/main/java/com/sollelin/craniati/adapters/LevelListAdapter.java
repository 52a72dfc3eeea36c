/*
 * Binds an array of Level objects to list rows inflated from one layout. Each row's views are
 * looked up once, stored in a holder on the row's tag, and reused when the list recycles the row.
 * An entry whose id equals INT_MINUS_ONE is drawn as a fixed clue entry with the rating bar
 * hidden. Every other entry shows its level number, difficulty stars, a solved or unsolved icon
 * and, when it is solved and has a date, that date.
 */
package com.sollelin.craniati.adapters;

import static com.sollelin.craniati.constants.Constants.INT_MINUS_ONE;
import static com.sollelin.craniati.constants.Constants.STRING_ADAPTER_LEVEL;
import static com.sollelin.craniati.constants.Constants.STRING_ADAPTER_SOLVED;
import static com.sollelin.craniati.constants.Constants.STRING_EMPTY_STRING;
import static com.sollelin.craniati.constants.Constants.STRING_RIGHT_PHARATESIS;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sollelin.craniati.R;
import com.sollelin.craniati.game.Level;

/**
 * Items are held as Object, so every item passed in must be a Level, or the cast in getView throws
 * ClassCastException.
 */
public class LevelListAdapter extends ArrayAdapter<Object> {
	@SuppressWarnings("unused")
	private static final String TAG = LevelListAdapter.class.getSimpleName();
	private static final int RESOURCE = R.layout.listitemicontext;
	
	private LayoutInflater inflater;
	private Drawable greenLevel;
	private Drawable solvedLevel;
	
	public LevelListAdapter(Context context,
			Object[] objects,
			Drawable greenDrawable,
			Drawable redDrawable,
			Drawable greenCheckmark) {
		super(context, RESOURCE, objects);
		
		this.greenLevel = greenDrawable;
		this.solvedLevel = greenCheckmark;
		
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Level p = (Level) this.getItem(position);
		
		ViewHolder holder;
		
		// A recycled row already carries its holder in its tag; only a new row is inflated, with a
		// null parent, and given a fresh holder.
		if (convertView == null) {
			convertView = inflater.inflate(RESOURCE, null);
			holder = new ViewHolder();
            holder.nameTxVw1 = (TextView) convertView.findViewById(R.id.listtext1);
            holder.nameTxVw2 = (TextView) convertView.findViewById(R.id.listtext2);
            holder.nameTxVw3 = (TextView) convertView.findViewById(R.id.listtext3);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.imgV = (ImageView) convertView.findViewById(R.id.listicon);
            convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.ratingbar.setStepSize(0.5f);
		holder.ratingbar.setNumStars(5);

		// an id of -1 marks the clue entry instead of a real level
		if (p.getId()==INT_MINUS_ONE) {
			holder.nameTxVw2.setTextColor(Color.BLACK);
			holder.nameTxVw1.setText("Level 40 unlocked clue");
			holder.nameTxVw2.setText("Don't hate me :)");
			holder.nameTxVw3.setText(STRING_EMPTY_STRING);
			holder.ratingbar.setVisibility(View.GONE);
			holder.imgV.setImageDrawable(greenLevel);
		} else {
			holder.nameTxVw2.setTextColor(Color.BLACK);
			holder.nameTxVw1.setText(STRING_ADAPTER_LEVEL + p.getLevelNumber());
			holder.nameTxVw2.setText(STRING_EMPTY_STRING);
			holder.ratingbar.setVisibility(View.VISIBLE);
			holder.ratingbar.setRating(p.getDifficulty());
			holder.imgV.setImageDrawable(p.isSolved()?solvedLevel:greenLevel);
	        // A solved level with date string d shows " (Solved: d)". An unsolved level, or a
	        // solved one whose date string is null, gets an empty third line.
	        holder.nameTxVw3.setText( p.isSolved()&& p.getSolvedDateAsString() != null ? STRING_ADAPTER_SOLVED + p.getSolvedDateAsString() + STRING_RIGHT_PHARATESIS : STRING_EMPTY_STRING);
		}
		return convertView;
	}

	static class ViewHolder {
        TextView nameTxVw1;
        TextView nameTxVw2;
        TextView nameTxVw3;
        ImageView imgV;
        RatingBar ratingbar;
    }	
}
