/*
 * Declares QueryUserEnableByIdsDTO with no fields or methods, so instances carry no data.
 */
package kd.occ.ocbase.common.pojo.dto.member.user;

public class QueryUserEnableByIdsDTO {
}
