/*
 * Declares no fields or methods, so instances carry no data.
 */
package kd.occ.ocbase.common.entity;

public class AccountRecord {
}
