/*
 * Forwards a tap on a scene cell to the selection callback in the shared selection state, passing
 * the scene's code.
 */
package app.home.adapter;

import android.view.View;

public class SceneItemClickListener implements View.OnClickListener
{
    public final SceneListAdapter.SceneViewHolder.SceneSelectionState state;
    public final SceneListAdapter.SceneViewHolder.SceneData data;

    /**
     * The holder argument is not kept, and the callback is read from the shared state at tap time.
     */
    public SceneItemClickListener(SceneListAdapter.SceneViewHolder holder, SceneListAdapter.SceneViewHolder.SceneSelectionState state, SceneListAdapter.SceneViewHolder.SceneData target)
    {
        this.state = state;
        data = target;
    }

    @Override
    public void onClick(View v)
    {
        state.callback.onSceneSelected(data.code);
    }
}
