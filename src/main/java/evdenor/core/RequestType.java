/*
 * Names five request kinds; their declaration order fixes each constant's ordinal.
 */
package evdenor.core;

public enum RequestType {
    TYPE_REGISTER,
    TYPE_UNREGISTER,
    TYPE_ENGAGEMENT,
    TYPE_MESSAGE_CENTER,
    TYPE_BATCH
}
