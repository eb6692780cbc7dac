/*
 * Builds the requests for home members, invitations, per-member room and scene permissions,
 * ownership transfer and avatar upload signing. Each public method creates a new parameter object,
 * either with the ApiParams constructor or through ApiParamsFactory, for one action name and API
 * version. It adds the post fields that method needs and passes the object, the expected result
 * class and the caller's listener to the inherited asyncRequest, asyncArrayList or asyncHashMap.
 * The class has no fields except static final action names, so calls share no client-side state
 * and can be made in any order.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.bluetooth.ApiParamsFactory;
import com.calverex.sdk.home.bean.InviteFamilyInfoBean;
import com.calverex.sdk.home.bean.InviteListResponseBean;
import com.calverex.sdk.home.bean.InviteMessageBean;
import com.calverex.sdk.home.bean.MemberResponseBean;
import com.calverex.sdk.home.bean.StorageSignResponseBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.MemberWrapperBean;
import com.calverex.smart.home.sdk.bean.RoomAuthBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAuthBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberInvitationBusiness extends Business {

    /**
     * The action strings are sent exactly as written. Constants prefixed LEGACY_ use the m.life
     * namespace and are paired with their own API versions in the methods below, for example
     * LEGACY_MEMBER_UPDATE with 4.0 and LEGACY_MEMBER_ADD with 7.0.
     */
    public static final String LEGACY_MEMBER_GET = "m.life.group.member.get";

    public static final String MEMBER_ADD = "thing.m.group.member.add";

    public static final String LEGACY_MEMBER_ADD = "m.life.group.member.add";

    public static final String MEMBER_ACCOUNT_ADD= "thing.m.group.member.account.add";

    public static final String LEGACY_MEMBER_ACCOUNT_ADD= "m.life.group.member.account.add";

    public static final String MEMBER_UPDATE  = "thing.m.group.member.update";

    public static final String MEMBER_REMOVE = "thing.m.group.member.remove";

    public static final String LEGACY_MEMBER_UPDATE =  "m.life.group.member.update";

    public static final String MEMBER_ROLE_UPDATE = "thing.m.group.member.role.update";

    public static final String MEMBER_DEVICE_LIST = "thing.m.group.member.device.list";

    public static final String STORAGE_UPLOAD_SIGN = "thing.m.storage.upload.sign";

    public static final String AUTH_ROOM_LIST = "thing.m.auth.room.list";

    public static final String AUTH_ROOM_SAVE = "thing.m.auth.room.save";

    public static final String AUTH_RULE_LIST = "thing.m.auth.rule.list";

    public static final String AUTH_RULE_SAVE = "thing.m.auth.rule.save";

    public static final String MEMBER_PROCESS = "thing.m.group.member.process";

    public static final String LEGACY_INVITATION_CODE_ADD = "m.life.group.invitation.code.add";
    public static final String INVITATION_CODE_ADD = "thing.m.group.invitation.code.add";
    public static final String INVITATION_RENEW = "thing.m.group.invitation.renew";
    public static final String LEGACY_INVITATION_MEMBER_UPDATE = "m.life.group.invitation.member.update";


    public static final String INVITATION_INFO_GET = "thing.m.group.invitation.info.get";

    public static final String INVITATION_CANCEL =   "thing.m.group.invitation.cancel";

    public static final String LEGACY_INVITATION_LIST = "m.life.group.invitation.list";

    public static final String INVITATION_MEMBER_UPDATE = "thing.m.group.invitation.member.update";

    public static final String MEMBER_NAME_UPDATE = "thing.m.group.member.name.update";


    public static final String OWNER_TRANSFER = "m.life.group.owner.transfer";


    /**
     * 添加家庭成员
     * @param groupId
     * @param countryCode
     * @param userAccount
     * @param name
     * @param admin
     * @param resultListener
     */
    public void addMember(long groupId, String countryCode, String userAccount, String name, boolean admin,
                          ResultListener<Long> resultListener) {
        // Account-based add at version 2.0: groupId, countryCode, userAccount and admin are always
        // posted. The listener receives the server's Long result.
        ApiParams apiParams = new ApiParams(MEMBER_ADD, "2.0");
        apiParams.putPostData("groupId", groupId);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", userAccount);
        // TextUtils.isEmpty is true for both null and "", so a blank nickname leaves the name
        // field out of the request instead of posting an empty value.
        if (!TextUtils.isEmpty(name)) {
            apiParams.putPostData("name", name);
        }
        apiParams.putPostData("admin", admin);
        asyncRequest(apiParams, Long.class, resultListener);
    }

    /**
     * 修改用户昵称和是否为管理员
     * @param id
     * @param name
     * @param admin
     * @param resultListener
     */
   public void updateMemberNameAndAdmin(long id, String name, boolean admin, ResultListener<Boolean> resultListener){
        // Unlike addMember, this method posts name without an emptiness check, so a null or empty
        // name is passed to putPostData as given.
        ApiParams apiParams = new ApiParams(MEMBER_UPDATE, "2.0");
        apiParams.putPostData("id", id);
        apiParams.putPostData("name", name);
        apiParams.putPostData("admin", admin);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 成员删除
     * @param id
     * @param resultListener
     */
    public void removeMember(long id, ResultListener<Boolean> resultListener){
        // The member is identified by the id field, the same key used by the name, admin and role
        // updates. The listener gets a Boolean result.
        ApiParams apiParams = new ApiParams(MEMBER_REMOVE, "3.0");
        apiParams.putPostData("id", id);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 获取家庭的邀请列表
     * 2.0
     */
    public void getInvitationList(long groupId, ResultListener<ArrayList<InviteListResponseBean>> resultListener){
        // Posts only groupId. asyncArrayList is given InviteListResponseBean.class as the element
        // type, so the listener receives an ArrayList of invitations.
        ApiParams apiParams = new ApiParams(LEGACY_INVITATION_LIST, "2.0");
        apiParams.putPostData("groupId", groupId);
        asyncArrayList(apiParams, InviteListResponseBean.class, resultListener);
    }


    /**
     * 生成新的邀请码
     * 1.0
     */
    public void addInvitationCode(long groupId, ResultListener<InviteMessageBean> resultListener){
        // Posting isMsgContent as true is shared with renewInvitation and
        // addInvitationCodeWithRole. All three expect an InviteMessageBean result.
        ApiParams apiParams = ApiParamsFactory.createParams(INVITATION_CODE_ADD, "1.0", true);
        apiParams.putPostData("groupId", groupId);
        apiParams.putPostData("isMsgContent", true);
        asyncRequest(apiParams, InviteMessageBean.class, resultListener);
    }

    /**
     * 获取成员名下的设备信息
     * @param relationId
     * @param resultListener
     */
    public void getMemberDeviceList(long relationId, ResultListener<Map<String, Object>> resultListener){
        ApiParams apiParams = new ApiParams(MEMBER_DEVICE_LIST, "1.0");
        apiParams.putPostData("relationId", relationId);
        // asyncHashMap is given Object.class as the value type, so the listener receives an
        // untyped Map keyed by String. Callers must cast each value themselves.
        asyncHashMap(apiParams, Object.class, resultListener);
    }

    /**
     * 获取家庭成员列表
     * @param groupId
     * @param resultListener
     */
    public void getMemberList(long groupId, ResultListener<ArrayList<MemberResponseBean>> resultListener){
        // Member listing goes through the legacy get action at version 3.0 and yields an ArrayList
        // of MemberResponseBean.
        ApiParams apiParams = new ApiParams(LEGACY_MEMBER_GET, "3.0");
        apiParams.putPostData("groupId", groupId);
        asyncArrayList(apiParams, MemberResponseBean.class, resultListener);
    }

    /**
     * 续期
     */
    public void renewInvitation(long invitationId, ResultListener<InviteMessageBean> resultListener){
        // Same request shape as addInvitationCode, except it is keyed by invitationId rather than
        // groupId, so it acts on an existing invitation and returns the refreshed
        // InviteMessageBean.
        ApiParams apiParams = ApiParamsFactory.createParams(INVITATION_RENEW, "1.0", true);
        apiParams.putPostData("invitationId", invitationId);
        apiParams.putPostData("isMsgContent", true);
        asyncRequest(apiParams, InviteMessageBean.class, resultListener);
    }

    /**
     * 成员信息更新
     * @param bean
     * @param resultListener
     */
    public void updateMember(MemberWrapperBean bean, ResultListener<Boolean> resultListener){
        ApiParams apiParams = new ApiParams(LEGACY_MEMBER_UPDATE, "4.0");
        // memberId is the only field that is always sent. Each of role, name, headPic and
        // customRoleId is added only when set. For example, a bean with role -999, nickName "Ann",
        // an empty headPic and a null customRoleId posts just memberId and name.
        apiParams.putPostData("memberId", bean.getMemberId());
        // -999 means no role is set
        if (bean.getRole() != -999){
            apiParams.putPostData("role", bean.getRole());
        }
        if (!TextUtils.isEmpty(bean.getNickName())){
            apiParams.putPostData("name", bean.getNickName());
        }
        if (!TextUtils.isEmpty(bean.getHeadPic())){
            apiParams.putPostData("headPic", bean.getHeadPic());
        }
        // customRoleId is a boxed value that is tested against null, whereas the string fields are
        // tested with TextUtils.isEmpty.
        if (bean.getCustomRoleId() != null) {
            apiParams.putPostData("customRoleId", bean.getCustomRoleId());
        }
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 转移主账号
     * @param gid
     * @param memberId
     * @param resultListener
     */
    public void transferOwner(long gid, long memberId, ResultListener<Boolean> resultListener){
        ApiParams apiParams = new ApiParams(OWNER_TRANSFER, "1.0");
        // This action takes the home id under the key gid, not groupId as most member calls here
        // use.
        apiParams.putPostData("gid",gid);
        apiParams.putPostData("memberId", memberId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 直接添加家庭成员
     * @param bean
     * @param resultListener
     */
    public void addMemberFromBean(MemberWrapperBean bean, ResultListener<Long> resultListener){
        ApiParams apiParams = new ApiParams(LEGACY_MEMBER_ADD, "7.0");
        apiParams.putPostData("groupId", bean.getHomeId());
        // name is posted unconditionally here, even when the bean's nickname is null or empty,
        // unlike the optional name in updateMember.
        apiParams.putPostData("name", bean.getNickName());
        // -999 means no role is set
        if (bean.getRole() != -999){
            apiParams.putPostData("role", bean.getRole());
        }
        if (!TextUtils.isEmpty(bean.getHeadPic())){
            apiParams.putPostData("headPic", bean.getHeadPic());
        }
        if (!TextUtils.isEmpty(bean.getAccount()) && !TextUtils.isEmpty(bean.getCountryCode())) {
            apiParams.putPostData("countryCode", bean.getCountryCode());
            apiParams.putPostData("userAccount", bean.getAccount());
        }
        // autoAccept is always posted, taking the bean's boolean as it is.
        apiParams.putPostData("autoAccept", bean.isAutoAccept());
        if (bean.getCustomRoleId() != null) {
            apiParams.putPostData("customRoleId", bean.getCustomRoleId());
        }
        asyncRequest(apiParams, Long.class, resultListener);
    }

    /**
     * 设置家庭管理员权限<br>
     * 1.0<br>
     */
    public void setMemberAdmin(long id, boolean admin, ResultListener<Boolean> resultListener) {
        // Changes only the admin flag through the role-update action. updateMemberNameAndAdmin
        // sets name and admin together through a different action.
        ApiParams apiParams = new ApiParams(MEMBER_ROLE_UPDATE, "1.0");
        apiParams.putPostData("id", id);
        apiParams.putPostData("admin", admin);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 获取家庭场景授权列表<br>
     * @param ownerId
     * @param memberId
     * @param resultListener
     */
    public void getSceneAuthRules(long ownerId, long memberId, ResultListener<ArrayList<SceneAuthBean>> resultListener){
        // The ownerId and memberId pair identifies the permission set. getRoomAuthList uses the
        // same key pair.
        ApiParams apiParams = new ApiParams(AUTH_RULE_LIST, "1.0");
        apiParams.putPostData("ownerId", ownerId);
        apiParams.putPostData("memberId", memberId);
        asyncArrayList(apiParams, SceneAuthBean.class, resultListener);
    }

    /**
     * 保存场景的授权列表
     * @param ownerId
     * @param memberId
     * @param ruleIds
     * @param resultListener
     */
    public void saveSceneAuthRules(long ownerId, long memberId, List<String> ruleIds, ResultListener<Boolean> resultListener){
        ApiParams apiParams = new ApiParams(AUTH_RULE_SAVE, "1.0");
        apiParams.putPostData("ownerId", ownerId);
        apiParams.putPostData("memberId", memberId);
        // The rule id list is serialized by fastjson into one JSON array string, so ["r1","r2"] is
        // posted as the text ["r1","r2"] in a single field.
        apiParams.putPostData("ruleIds", JSON.toJSONString(ruleIds));
        asyncRequest(apiParams, Boolean.class, resultListener);
    }
    /**
     * 修改家庭成员名称<br>
     * @param id
     * @param name
     * @param resultListener
     */
    public void updateMemberName(long id, String name, ResultListener<Boolean> resultListener) {
        ApiParams apiParams = new ApiParams(MEMBER_NAME_UPDATE, "1.0");
        apiParams.putPostData("id", id);
        // Name is posted unconditionally and the member is keyed by id, matching
        // updateMemberNameAndAdmin but without touching the admin flag.
        apiParams.putPostData("name", name);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }


    /**
     * 获取成员头像上传签名
     * @param uploadFileName 签名的名字
     * @param resultListener
     */
    public void getAvatarUploadSign(String uploadFileName, ResultListener<StorageSignResponseBean> resultListener){
        // This asks for the upload signature through the STORAGE_UPLOAD_SIGN action, with biz set
        // to "memberavatar".
        ThingApiParams apiParams = ApiParamsFactory.createSessionParamsWithPostData(STORAGE_UPLOAD_SIGN, "1.0", "uploadFileName", uploadFileName, true);
        // The signature is requested for an image sent with HTTP PUT. The listener receives a
        // StorageSignResponseBean.
        apiParams.putPostData("type", "image");
        apiParams.putPostData("method", "PUT");
        apiParams.putPostData("biz", "memberavatar");
        asyncRequest(apiParams, StorageSignResponseBean.class, resultListener);
    }

    /**
     * 获取家庭成员的房间信息
     * @param ownerId
     * @param memberId
     * @param resultListener
     */
    public void getRoomAuthList(long ownerId, long memberId, ResultListener<ArrayList<RoomAuthBean>> resultListener){
        ApiParams apiParams = new ApiParams(AUTH_ROOM_LIST, "1.0");
        apiParams.putPostData("ownerId", ownerId);
        apiParams.putPostData("memberId", memberId);
        // Room permissions are returned as an ArrayList of RoomAuthBean, with RoomAuthBean.class
        // as the element type.
        asyncArrayList(apiParams, RoomAuthBean.class, resultListener);
    }

    /**
     * 保存家庭成员的房间列表
     * @param ownerId
     * @param memberId
     * @param rooms
     */
    public void saveRoomAuthList(long ownerId, long memberId, List<Long> rooms, ResultListener<Boolean> listResultListener){
        ApiParams apiParams = new ApiParams(AUTH_ROOM_SAVE, "1.0");
        // Room ids are serialized by fastjson into a JSON array string, so rooms [12, 15] are
        // posted as "[12,15]". The listener here is named listResultListener but still receives a
        // Boolean.
        apiParams.putPostData("rooms", JSON.toJSONString(rooms));
        apiParams.putPostData("ownerId", ownerId);
        apiParams.putPostData("memberId", memberId);
        asyncRequest(apiParams, Boolean.class, listResultListener);
    }

    /**
     * 1.0<br>
     *  邀请成员<br>
     * @param id
     * @param countryCode
     * @param userAccount
     * @param admin
     * @param resultListener
     */
    public void addMemberAccount(long id, String countryCode, String userAccount, boolean admin, ResultListener<Boolean> resultListener){
        // Version 1.0 of the account-add action sends a boolean admin flag.
        // addMemberAccountWithRole uses version 1.1 of the same action and sends an int role
        // instead.
        ApiParams apiParams = new ApiParams(MEMBER_ACCOUNT_ADD, "1.0");
        apiParams.putPostData("id", id);
        apiParams.putPostData("countryCode", countryCode);
        apiParams.putPostData("userAccount", userAccount);
        apiParams.putPostData("admin", admin);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * Invites a member with a role (API version 1.1).
     */
    public void addMemberAccountWithRole(long id, String countryCode, String userAccount, int role,
                                         ResultListener<Boolean> resultListener) {
        ApiParams apiParams = new ApiParams(MEMBER_ACCOUNT_ADD, "1.1");
        apiParams.putPostData("id", id);
        apiParams.putPostData("countryCode", countryCode);
        // The account string and the role int go through putStringAndInt, with their key names
        // passed alongside the values. The same helper is used by the legacy add and both
        // invitation-member updates.
        ApiParamsFactory.putStringAndInt(apiParams, "userAccount", userAccount, role, "role");
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 邀请成员，可附带 customRoleId。
     * customRoleId 为 null 时不提交。
     */
    public void addLegacyMemberAccount(long memberId, String countryCode, String userAccount, int role,
                                       Long customRoleId, ResultListener<Boolean> resultListener) {
        ApiParams apiParams = new ApiParams(LEGACY_MEMBER_ACCOUNT_ADD, "2.0");
        // The legacy action keys the member as memberId, where the non-legacy action uses id.
        apiParams.putPostData("memberId", memberId);
        apiParams.putPostData("countryCode", countryCode);
        ApiParamsFactory.putStringAndInt(apiParams, "userAccount", userAccount, role, "role");
        // customRoleId is added only when non-null. The role is always sent.
        if (customRoleId != null) apiParams.putPostData("customRoleId", customRoleId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 处理用户的邀请确认<br>
     * 1.0<br>
     *
     * @param gid 家庭Id
     * @param action true 为接受，false 为拒绝
     * @param resultListener 返回bool值
     */
    public void processMember(long gid, boolean action, ResultListener<Boolean> resultListener) {
        // The home is identified under the key gid, as in transferOwner. The accept or reject
        // choice travels as the boolean action field.
        ThingApiParams apiParams = ApiParamsFactory.createParams(MEMBER_PROCESS, "1.0", true);
        apiParams.putPostData("gid", gid);
        apiParams.putPostData("action", action);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 新增邀请码
     * 可附带角色和 customRoleId
     */
    public void addInvitationCodeWithRole(long groupId, int role, @Nullable Long customRoleId,
                                          ResultListener<InviteMessageBean> resultListener) {
        // Compared with addInvitationCode, this uses the legacy action at 2.0 and always adds
        // role. customRoleId is added only when non-null.
        ThingApiParams apiParams = ApiParamsFactory.createParams(LEGACY_INVITATION_CODE_ADD, "2.0", true);
        apiParams.putPostData("groupId", groupId);
        apiParams.putPostData("isMsgContent", true);
        apiParams.putPostData("role", role);
        if (customRoleId != null) apiParams.putPostData("customRoleId", customRoleId);

        asyncRequest(apiParams, InviteMessageBean.class, resultListener);
    }

    /**
     * 获取邀请码对应的家庭信息
     * @param invitationCode
     * @param resultListener
     */
    public void getInvitationInfo(String invitationCode, ResultListener<InviteFamilyInfoBean> resultListener) {
        // The invitation code is the only post field, and the factory places it in the request
        // when building it. The listener receives the InviteFamilyInfoBean for that code.
        ThingApiParams apiParams = ApiParamsFactory.createSessionParamsWithPostData(INVITATION_INFO_GET, "1.0", "invitationCode", invitationCode, true);
        asyncRequest(apiParams, InviteFamilyInfoBean.class, resultListener);
    }

    /**
     * 取消邀请码
     * @param invitationId
     * @param resultListener
     */
    public void cancelInvitation(long invitationId, ResultListener<Boolean> resultListener){
        ThingApiParams apiParams = ApiParamsFactory.createParams(INVITATION_CANCEL, "1.0", true);
        // Cancellation is keyed by invitationId, the same id that renewInvitation and the
        // invitation-member updates use.
        apiParams.putPostData("invitationId", invitationId);
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * 直接修改邀请成员
     * @param invitationId
     * @param resultListener
     */
    public void updateInvitationMember(long invitationId, String name, int role, ResultListener<Boolean> resultListener) {
        ApiParams apiParams = ApiParamsFactory.createParams(INVITATION_MEMBER_UPDATE, "1.0", true);
        apiParams.putPostData("invitationId", invitationId);
        // name and role are sent together through putStringAndInt. This version has no
        // customRoleId, which only updateLegacyInvitationMember can send.
        ApiParamsFactory.putStringAndInt(apiParams, "name", name, role, "role");
        asyncRequest(apiParams, Boolean.class, resultListener);
    }

    /**
     * Updates an invited member, optionally sending "customRoleId".
     * @param invitationId invitation ID
     * @param name invitation name
     * @param role invitation role
     * @param customRoleId Nullable data identifier
     * @param resultListener
     */
    public void updateLegacyInvitationMember(long invitationId, String name, int role,
                                             @Nullable Long customRoleId,
                                             ResultListener<Boolean> resultListener) {
        // The legacy action at version 2.0 takes the same fields as updateInvitationMember, plus
        // an optional customRoleId.
        ApiParams apiParams = ApiParamsFactory.createParams(LEGACY_INVITATION_MEMBER_UPDATE, "2.0", true);
        apiParams.putPostData("invitationId", invitationId);

        ApiParamsFactory.putStringAndInt(apiParams, "name", name, role, "role");

        // customRoleId is nullable
        if (customRoleId != null) apiParams.putPostData("customRoleId", customRoleId);

        asyncRequest(apiParams, Boolean.class, resultListener);
    }




}
