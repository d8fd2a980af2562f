/*
 * Binds a list of GameItem entries to rows inflated from row_game, one row per element, showing
 * each item's name, its time span and its result. The constructor keeps a reference to the
 * caller's list rather than a copy, so later changes to that list show up only once the
 * RecyclerView is told to rebind.
 */
package com.app.core.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.sm143.R;

import java.util.ArrayList;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.Holder> {
    private final Context context;
    private final ArrayList<GameItem> items;

    public GameAdapter(Context context, RecyclerView recyclerView, ArrayList<GameItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_game, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        GameItem item = items.get(position);
        holder.name.setText(item.name);
        // An empty toTime, as the single-time GameItem constructor sets, shows fromTime alone;
        // otherwise, for example, "10:00" and "11:00" become "10:00 - 11:00".
        holder.time.setText(item.toTime.isEmpty() ? item.fromTime : item.fromTime + " - " + item.toTime);
        holder.result.setText(item.result);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView result;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_game_name);
            time = view.findViewById(R.id.tv_game_time);
            result = view.findViewById(R.id.tv_game_result);
        }
    }
}
