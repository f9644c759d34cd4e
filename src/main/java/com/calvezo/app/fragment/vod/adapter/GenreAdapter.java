/*
 * Shows genres as text rows. setGenres copies a list in, and a row tap or setSelected records one
 * selected genre and rebinds every row, marking the row whose genre has the same id.
 */
package com.calvezo.app.fragment.vod.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.api.model.vod.Genre;

import java.util.ArrayList;
import java.util.List;

/**
 * The genres by name; a tap selects one, and one at a time shows as selected.
 */
public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder> {
    private final List<Genre> mGenres = new ArrayList<>();
    private Genre mSelectedGenre;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mName;

        ViewHolder(TextView name) {
            super(name);
            mName = name;
        }
    }

    public void setGenres(List<Genre> genres) {
        // Copies the given list, so later changes to the caller's list do not show here. The
        // selection is kept, so a genre with the same id in the new list still shows as selected.
        mGenres.clear();
        mGenres.addAll(genres);
        notifyDataSetChanged();
    }

    public List<Genre> getGenres() {
        // Returns the adapter's own list, not a copy.
        return mGenres;
    }

    public boolean isEmpty() {
        return mGenres.isEmpty();
    }

    public void setSelected(Genre genre) {
        // Passing null clears the selection.
        mSelectedGenre = genre;
        notifyDataSetChanged();
    }

    public Genre getSelectedGenre() {
        return mSelectedGenre;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Genre genre = mGenres.get(position);
        holder.mName.setText(genre.getName());
        holder.mName.setSelected(genre.equals(mSelectedGenre));
        holder.mName.setOnClickListener(view -> setSelected(genre));
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }
}
