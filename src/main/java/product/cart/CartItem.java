/*
 * An IntHolder that is also Serializable; it declares no members.
 */
package product.cart;

import app.model.IntHolder;

import java.io.Serializable;

public class CartItem extends IntHolder implements Serializable {
}
