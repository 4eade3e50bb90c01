/*
 * Parses a favorites result XML document into SkuDetail objects. Each record element at depth 3
 * appends a new SkuDetail and moves recordIndex to it; at depth 5 a column element names the
 * field, and the value element after it is stored in the current record. Parsing ends at the
 * closing result tag at depth 1 or at the document end, and the list is returned as built, with no
 * filtering.
 */
package app.model;

import java.io.IOException;
import java.util.ArrayList;

import app.coordinate.model.SkuDetail;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** お気に入りレコードXMLパースクラス */
public class FavoriteXmlParser {

	/**
	 * Slot of the last column name; it is not reset per record, so a value uses whichever column
	 * was read last.
	 */
	public int currentColumn = 0;

	public ArrayList<SkuDetail> records = null;

	/**
	 * Index of the last record added; -1 until the first record element.
	 */
	public int recordIndex = -1;

	/**
	 * お気に入りのレコード一覧を取得
	 *
	 * @param xpp
	 * @return
	 */
	public ArrayList<SkuDetail> parseRecords(XmlPullParser xpp) {

		// A new list for each call, so lists returned earlier are not changed by later parses.
		records = new ArrayList<SkuDetail>();
		recordIndex = -1;

		try {
			int event_type = xpp.getEventType();
			boolean isFinished = false;

			while (event_type != XmlPullParser.END_DOCUMENT && !isFinished) {

				String tag;

				switch (event_type) {

					// スタート
					case XmlPullParser.START_TAG:

						tag = xpp.getName();
						int depth = xpp.getDepth();

						switch (depth) {
							case 2:
								break;

							// レコード
							case 3:

								// Other elements at depth 3 add nothing, so their column values go
								// to the previous record.
								if (tag.equalsIgnoreCase("record")) {

									recordIndex++;
									SkuDetail favorite = new SkuDetail();
									records.add(favorite);
								}
								break;

							case 4:
								break;

							// コラム名、値
							case 5:

								if (tag.equalsIgnoreCase("column")) {
									String temp = xpp.nextText();
									// Names are compared ignoring case; an unknown name sets 0, so
									// the next value is dropped.
									if (temp.equalsIgnoreCase("c_favorite_id")) {
										currentColumn = 1;
									} else if (temp.equalsIgnoreCase("c_favorite_item_code")) {
										currentColumn = 2;
									} else if (temp.equalsIgnoreCase("c_v_favorite_item_name")) {
										currentColumn = 3;
									} else if (temp.equalsIgnoreCase("c_favorite_color_code")) {
										currentColumn = 4;
									} else if (temp.equalsIgnoreCase("c_v_favorite_color_name")) {
										currentColumn = 5;
									} else if (temp.equalsIgnoreCase("c_favorite_size_code")) {
										currentColumn = 6;
									} else if (temp.equalsIgnoreCase("c_v_favorite_size_name")) {
										currentColumn = 7;
									} else if (temp.equalsIgnoreCase("c_favorite_jan_code")) {
										currentColumn = 8;
									} else {
										currentColumn = 0;
									}
								} else if (tag.equalsIgnoreCase("value")) {

									// nextText leaves the parser on the value's end tag, which the
									// next() at the bottom of the loop steps past.
									String temp = xpp.nextText();
									switch (currentColumn) {
										case 1:
											records.get(recordIndex).id = temp;
											break;
										case 2:
											records.get(recordIndex).itemCode = temp;
											break;
										case 3:
											records.get(recordIndex).itemName = temp;
											break;
										case 4:
											records.get(recordIndex).colorCode = temp;
											break;
										case 5:
											records.get(recordIndex).colorName = temp;
											break;
										case 6:
											records.get(recordIndex).sizeCode = temp;
											break;
										case 7:
											records.get(recordIndex).sizeName = temp;
											break;
										case 8:
											records.get(recordIndex).janCode = temp;
											break;
										default:
											break;
									}
								}
								break;
							default:
								break;
						}
						break;

					// 終了
					case XmlPullParser.END_TAG:

						tag = xpp.getName();
						if (tag.equalsIgnoreCase("result")) {
							int count = xpp.getDepth();
							if (count == 1) {
								// 終了したらパースは完了しているのでループ終了
								isFinished = true;
							}
						}
						break;

					default:
						break;
				}

				event_type = xpp.next(); // 次のイベント種別の読み取り
			}
		} catch (XmlPullParserException e) {
			// Errors are only printed, and the records read up to that point are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return records;
	}
}
