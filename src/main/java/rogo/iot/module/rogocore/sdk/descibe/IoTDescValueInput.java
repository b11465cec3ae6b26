package rogo.iot.module.rogocore.sdk.descibe;

/**
 * One input value of an attribute description, stored as an element of a JSON list. No member is
 * read yet.
 */
public class IoTDescValueInput {
}
