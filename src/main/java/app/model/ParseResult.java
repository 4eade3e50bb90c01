package app.model;

/** パース後の結果クラス
 *  JSON形式のデータをパースした後の結果を抽象する。
 */
public abstract class ParseResult {

}
