/*
 * Serializable custom item detail that inherits its fields and JSON loading from
 * ABFContentsItemDetail.
 */
package com.talbeza.android.abfsdk;

import java.io.Serializable;

public class ABFCustomItemDetail extends ABFContentsItemDetail
implements Serializable {
}
