/*
 * A scene selection listener that ignores every selection. The scene holder argument is not kept.
 */
package app.home.adapter;

public class NoOpStringCallback implements SceneListAdapter.OnSceneSelectedListener {
    public NoOpStringCallback(ProductDetailAdapter.SceneHolder sceneHolder) {
    }

    @Override
    public void onSceneSelected(String value) {
    }
}
