/*
 * Handles the reply to a scene details request. On failure, if the fragment is still current, it
 * applies the view state (false, false, true). On success it unregisters itself for the scene id,
 * then, if the fragment is still current, reads the scene's page layout from the shared
 * ContentRepository and marks owned items. It then rebuilds the adapter list: a top row; each
 * block's row followed by its goods, either as separate cells or as one list row; recommended
 * scenes under a title; and a final spacer.
 */
package app.cart.listeners;

import app.data.ContentRepository;
import app.home.adapter.SceneAdapter;
import app.page.DetailBlock;
import app.page.PageLayout;
import app.page.GoodsItem;
import app.page.SceneItem;
import app.util.ColorScheme;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.home.SceneDetailsFragment;

public class SceneDetailsListener implements ContentRepository.ResultCallback2 {

	public final SceneDetailsFragment fragment;

	public final ContentRepository sceneLoader;

	public SceneDetailsListener(SceneDetailsFragment fragment, ContentRepository sceneLoader) {
		this.fragment = fragment;
		this.sceneLoader = sceneLoader;
	}

	@Override
	public void onError() {
		if (!fragment.isCurrentFragment()) {
			return;
		}
		SceneDetailsFragment.applyViewStateFor(fragment, false, false, true);
	}

	@Override
	public void onComplete(Object response) {
		String message = "requestSceneDetails#onCompletion" + response;
		// Runs before the current-fragment check, so the listener is dropped even when the screen
		// has moved on.
		sceneLoader.removeIssueDetailListener(fragment.sceneId);
		if (!fragment.isCurrentFragment()) {
			return;
		}
		int primaryColor = fragment.getResources().getColor(R.color.common_orange);
		int primaryDarkColor = fragment.getResources().getColor(R.color.scene_simple_bg);
		// The response argument is not read; the layout comes from the repository's sceneData map
		// by sceneId.
		fragment.sceneData = ContentRepository.getInstance().sceneData.get(fragment.sceneId);
		fragment.markOwnedItems(fragment.sceneData);

		ColorScheme scheme = new ColorScheme(fragment.context, primaryColor, primaryDarkColor, true);
		SceneAdapter adapter = fragment.adapter;
		PageLayout layout = fragment.sceneData;
		// Clearing first makes the rebuilt list replace the rows of an earlier load rather than
		// add to them.
		adapter.items.clear();
		adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.TOP, new SceneAdapter.TopViewHolder.TopData(layout.header)));
		for (DetailBlock block : layout.blocks) {
			adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.BLOCK, new SceneAdapter.BlockViewHolder.BlockData(block)));
			if (block.goodsList.size() > 0) {
				// Type "1" adds one GOODS entry per goods item, type "2" adds a single GOODS_LIST
				// entry holding the whole list, and any other type adds no goods entries.
				if (block.displayType.equals("1")) {
					int index = 0;
					int colorRes = 0;
					for (GoodsItem goods : block.goodsList) {
						SceneAdapter.GoodsViewHolder.GoodsData item = new SceneAdapter.GoodsViewHolder.GoodsData();
						item.item = goods;
						item.colors = scheme;
						// background colour cycles through four shades
						int column = index % 4;
						if (column == 0) {
							colorRes = R.color.placeholder_shade_1;
						} else if (column == 1) {
							colorRes = R.color.placeholder_shade_2;
						} else if (column == 2) {
							colorRes = R.color.placeholder_shade_3;
						} else if (column == 3) {
							colorRes = R.color.placeholder_shade_4;
						}
						item.backgroundColor = adapter.fragment.getResources().getColor(colorRes);
						adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.GOODS, item));
						index++;
					}
				} else if (block.displayType.equals("2")) {
					SceneAdapter.GoodsListViewHolder.GoodsListData item = new SceneAdapter.GoodsListViewHolder.GoodsListData();
					item.goods = block.goodsList;
					item.colors = scheme;
					adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.GOODS_LIST, item));
				}
			}
		}
		// The recommend title is added only when at least one recommended scene exists.
		if (layout.scenes.size() > 0) {
			adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.RECOMMEND_TITLE, null));
			for (SceneItem recommend : layout.scenes) {
				adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.RECOMMEND, new SceneAdapter.RecommendViewHolder.RecommendData(recommend)));
			}
		}
		adapter.items.add(adapter.new SceneItem(SceneAdapter.ItemType.SPACER, null));
		adapter.notifyDataSetChanged();
		// Scrolling to 0 shows the top row of the new content, not the offset left by a previous
		// scene.
		fragment.recyclerView.scrollToPosition(0);
		fragment.applyViewState(false, false, false);
	}
}
