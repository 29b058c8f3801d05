/*
 * Shows FilterItem rows in a RecyclerView. Each row shows the item name, in the accent colour when
 * the item is selected and white otherwise, and a tap reports the row's position to one listener.
 * The adapter never changes the selected flags itself, so the listener's owner must update the
 * items and notify the adapter.
 */
package app.glitch.camera.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.glitch.camera.model.FilterItem;

import com.ikirsoftdev.videomaker.starvideo.Videoeditor.vlog.Proeditor.R;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final List<FilterItem> items;
    private OnItemSelectedListener listener;

    public EffectAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns this so the call can be chained onto the constructor. The listener is read at tap
     * time, so one set after rows are bound still receives taps.
     */
    public EffectAdapter setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.name.setTextColor(ContextCompat.getColor(context, item.isSelected() ? R.color.colorAccent : R.color.colorWhite));
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays correct after rows move. It can be NO_POSITION while the row is being
                // removed.
                listener.onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvEffectName);
        }
    }
}
