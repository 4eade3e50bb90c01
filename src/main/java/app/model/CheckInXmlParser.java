/*
 * Parses a check-in result XML document into CheckInRecord objects, one per numbered group. Each
 * column name at depth 5 carries a group number before a dot; a change of group marks the next
 * stored value as the start of a record, and ensureRecord pads the list so the record for group n
 * sits at index n - 1. A column name sets a slot in currentColumn, and the value element after it
 * is written into the matching field of that record. Parsing stops at the closing result tag at
 * depth 1 or at the document end, and records without a registration time are dropped before the
 * list is returned.
 */
package app.model;

import java.io.IOException;
import java.util.ArrayList;

import i.a.a.a.g.sort.CheckInRecord;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** チェックインのレコードXMLパースクラス
 */
public class CheckInXmlParser {

	/**
	 * Slot of the last column name read; 0 means the value that follows is ignored.
	 */
	public int currentColumn = 0;

	/**
	 * Group number from the last column name that had a numeric prefix; 0 before any.
	 */
	public int currentGroup = 0;

	public ArrayList<CheckInRecord> records = null;

	/**
	 * Index of the record receiving values, set by ensureRecord to currentGroup - 1.
	 */
	public int recordIndex = -1;

	/** チェックインのリストを取得
     * @param xpp
     * @return
     */
	public ArrayList<CheckInRecord> parseRecords(XmlPullParser xpp) {

		// All parse state is reset so one instance can parse several documents in turn; records
		// gets a new list, so a list returned earlier is not touched.
		records = new ArrayList<CheckInRecord>();
		currentGroup = 0;
		currentColumn = 0;
		recordIndex = -1;

		try {
			int event_type = xpp.getEventType();
			boolean isFinished = false;
            // 新しいグループのカラムを読んだか
            boolean isNew = false;

			// The loop also ends on the closing result tag, so content after it is not read.
			while (event_type != XmlPullParser.END_DOCUMENT && !isFinished) {

				String tag;

				switch (event_type) {

					// スタート
					case XmlPullParser.START_TAG:

						tag = xpp.getName();
						int depth = xpp.getDepth();

						// Depths 2 to 4 are only structure; the column and value elements at depth
						// 5 carry the data.
						switch (depth) {
							case 2:
								break;

							case 3:
								break;

							case 4:
								break;

							// コラム名、値
							case 5:

								if (tag.equalsIgnoreCase("column")) {

									// カラム名にグループ値が入っている
									String temp = xpp.nextText();
									// For "3.c_check_in_add_point" this gives group 3 and column
									// name c_check_in_add_point; a name without a dot keeps the
									// current group and uses the whole text, and one with more
									// dots keeps the group and uses the last part.
									String[] splits = temp.split("\\.");

									if (splits.length == 2) {
										// Only a change of group sets isNew, so later columns of
										// the same group write into the same record.
										if (currentGroup != Integer.valueOf(splits[0])) {
											currentGroup = Integer.valueOf(splits[0]);
											// 新しく取得
                                            isNew = true;
                                        }
									}

									temp = splits[splits.length-1];

									// c_loginId is not kept.
									if (temp.equalsIgnoreCase("c_loginId")) {
										currentColumn = 0;
									} else if (temp.equalsIgnoreCase("c_v_check_in_shop")) {
										currentColumn = 1;
									} else if (temp.equalsIgnoreCase("c_check_in_regist_dtime")) {
										currentColumn = 2;
									} else if (temp.equalsIgnoreCase("c_check_in_stamp_kind")) {
										currentColumn = 5;
									} else if (temp.equalsIgnoreCase("c_check_in_unused_stamp")) {
										currentColumn = 6;
									} else if (temp.equalsIgnoreCase("c_check_in_add_point")) {
										// Slot numbers follow neither the order of these checks
										// nor the order of the record fields; the second switch
										// below is what ties each slot to a field.
										currentColumn = 3;
									} else if (temp.equalsIgnoreCase("c_check_in_fair")) {
										currentColumn = 4;

									} else if (temp.equalsIgnoreCase("c_check_in_gmo_shop_name")) {
										currentColumn = 7;
									} else if (temp.equalsIgnoreCase("c_check_in_gmo_point")) {
										currentColumn = 8;
									} else {
										currentColumn = 0;
									}
								} else if (tag.equalsIgnoreCase("value")) {

									// nextText reads the element's text and leaves the parser on
									// its end tag, so the next() at the bottom of the loop moves
									// past it.
									String tmpVal = xpp.nextText();

                                    // isNew stays set through values of slot 0, so a group whose
                                    // first column is c_loginId or unknown opens its record at its
                                    // first mapped column instead.
                                    if (isNew) {
                                        boolean isCheckIn = false;

                                        switch (currentColumn) {

                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 6:
                                            case 7:
                                            case 8:
                                                isCheckIn = true;
                                                break;
                                            default:
                                                break;
                                        }

                                        if (isCheckIn) {
											// Creates any missing records up to this group and
											// points recordIndex at it.
											ensureRecord();
                                            isNew = false;
                                        }
                                    }

									switch (currentColumn) {

                                        // 1 c_v_check_in_shop
                                        // 2 c_check_in_regist_dtime
                                        // 3 c_check_in_add_point
                                        // 4 c_check_in_fair
                                        // 5 c_check_in_stamp_kind
                                        // 6 c_check_in_unused_stamp

										case 1:
											records.get(recordIndex).storeCode = tmpVal;
											break;
										case 2:
											records.get(recordIndex).date = tmpVal;
											break;
										case 3:
											records.get(recordIndex).pointsRaw = tmpVal;
											break;
										case 4:
											records.get(recordIndex).memo = tmpVal;
											break;
										case 5:
											// 値は保持しない
                                            records.get(recordIndex);
											break;
										case 6:
											// 値は保持しない
                                            records.get(recordIndex);
											break;

                                        // 7 c_check_in_gmo_shop_name
                                        // 8 c_check_in_gmo_point
                                        case 7:
                                            records.get(recordIndex).subtitle = tmpVal;
                                            break;
                                        case 8:
                                            records.get(recordIndex).quantityRaw = tmpVal;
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
						// Only the outer result element, at depth 1, ends parsing; nested result
						// tags are passed over.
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
			// Parse and read errors are only printed; the loop stops, and the records built so far
			// still go through the date filter and are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 登録日時のないレコードは除外する
		int count = records.size();
		// Walks backwards so that removals do not shift entries not yet visited. Padding records
		// without a date are dropped too, so final positions no longer equal group minus
		// one.
		while (--count >= 0) {
			if (records.get(count).date == null) {
				records.remove(count);
			}
		}

		return records;
	}

	/**
	 * Sets recordIndex to currentGroup - 1 and appends empty records until the list holds
	 * currentGroup entries. With 0 records and group 3 it adds three and points at index 2; a
	 * later group 1 only moves the index to 0, and group 3 again adds nothing because the loop
	 * runs from size 3 to 3.
	 */
	public final void ensureRecord() {
		// 不在のレコードを作成
		recordIndex = currentGroup - 1;
		int size = records.size();
		if (currentGroup < size) {
			return;
		}

		for (int i = size; i < currentGroup; i++) {
			CheckInRecord newCheckIn = new CheckInRecord();
			records.add(newCheckIn);
		}
	}
}
