// Stand-in for the auth APIs of the game's Gamebase gateway: users, their IdP mappings, gamebase
// access tokens, transfer accounts, bans and short-term tickets, kept in memory. It answers the
// auth apiIds of the GatewayServer it is made with, whose token map it shares (the heartbeat reads
// it). An IdP account is an IdP code with the access token or authorization code the IdP handed
// out, so the same IdP account logs into the same user. ban(userId, ...) makes a user's logins
// answer with that ban. (The Apple ID sign-in page is GamebasePageServer's /appleid/login.)
package com.pridalio.server;

import com.pridalio.server.GatewayServer.Reply;
import com.pridalio.server.GatewayServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AuthGatewayHandlers {
    public static final int BANNED = 7;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_TOKEN = 3102;
    public static final int ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int ALREADY_MAPPED_IDP = 3303;
    public static final int UNKNOWN_MEMBER = 3203;

    private static final class User {
        final String userId;
        final Map<String, String> mappings = new LinkedHashMap<>();
        JSONObject ban;
        String transferId;
        String transferPassword;
        long gracePeriodDate;

        User(String userId) {
            this.userId = userId;
        }
    }

    private static final String[] API_IDS = {"idPLogin", "tokenLogin", "logout", "withdraw", "temporaryWithdrawal",
            "cancelTemporaryWithdrawal", "addMapping", "addMappingForcibly", "removeMapping", "issueTransferAccount",
            "renewTransferAccount", "getTransferAccount", "transferAccountWithIdPLogin", "issueShortTermTicket",
            "issueShortTermTicketWithoutLogin"};

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> userIdByIdPAccount = new HashMap<>();
    private final Map<String, String> userIdByToken;
    private final Map<String, String[]> forcingMappingKeys = new HashMap<>();
    private int nextUser = 1;

    public AuthGatewayHandlers(GatewayServer gateway) {
        userIdByToken = gateway.tokens;
        for (String apiId : API_IDS) {
            gateway.handle(apiId, this::handle);
        }
    }

    /**
     * Logins of this user answer with error 7 and the ban: type TEMPORARY or PERMANENT.
     */
    public synchronized void ban(String userId, String banType, String message) {
        try {
            users.get(userId).ban = new JSONObject().put("userId", userId).put("banType", banType)
                    .put("beginDate", System.currentTimeMillis()).put("endDate", System.currentTimeMillis() + 86_400_000L)
                    .put("message", message).put("csInfo", "help@127.0.0.1").put("csUrl", "http://127.0.0.1/cs");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean hasUser(String userId) {
        return users.containsKey(userId);
    }

    private synchronized Reply handle(Request request) throws JSONException {
        final JSONObject parameters = request.parameters;
        final JSONObject headers = request.headers;
        final JSONObject payload = request.payload;
        final String token = headers.optString("X-TCGB-Access-Token", null);
        final User current = token == null ? null : users.get(userIdByToken.get(token));
        final Reply reply;
        switch (request.apiId) {
            case "idPLogin":
                reply = idPLogin(payload.optJSONObject("idPInfo"));
                break;
            case "tokenLogin":
                // an unknown token is spent: the client drops it
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()).withHeader("shouldRetry", true) : login(current);
                break;
            case "logout":
                userIdByToken.remove(token);
                reply = success(new JSONObject());
                break;
            case "withdraw":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : withdraw(current);
                break;
            case "temporaryWithdrawal":
                if (current == null) {
                    reply = failure(INVALID_TOKEN, new JSONObject());
                } else {
                    current.gracePeriodDate = System.currentTimeMillis() + 7 * 86_400_000L;
                    reply = success(new JSONObject().put("gracePeriodDate", current.gracePeriodDate));
                }
                break;
            case "cancelTemporaryWithdrawal":
                if (current != null) {
                    current.gracePeriodDate = 0;
                }
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : success(new JSONObject());
                break;
            case "addMapping":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : addMapping(current, payload.optJSONObject("idPInfo"));
                break;
            case "addMappingForcibly":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : addMappingForcibly(current, parameters.optString("forcingMappingKey"));
                break;
            case "removeMapping":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : removeMapping(current, parameters.optString("idPCode"));
                break;
            case "issueTransferAccount":
            case "renewTransferAccount":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : issueTransferAccount(current, payload);
                break;
            case "getTransferAccount":
                reply = current == null || current.transferId == null ? failure(UNKNOWN_MEMBER, new JSONObject()) : transferAccount(current);
                break;
            case "transferAccountWithIdPLogin":
                reply = transferAccountWithIdPLogin(payload);
                break;
            case "issueShortTermTicket":
                reply = current == null ? failure(INVALID_TOKEN, new JSONObject()) : success(new JSONObject().put("ticket", UUID.randomUUID().toString()));
                break;
            case "issueShortTermTicketWithoutLogin":
                reply = success(new JSONObject().put("ticket", UUID.randomUUID().toString()));
                break;
            default:
                reply = failure(INVALID_PARAMETER, new JSONObject());
        }
        return reply;
    }

    private static String idPAccount(JSONObject idPInfo) {
        if (idPInfo == null) {
            return null;
        }
        final String key = idPInfo.optString("accessToken", idPInfo.optString("authorizationCode", ""));
        return key.isEmpty() ? null : idPInfo.optString("idPCode") + ":" + key;
    }

    private Reply idPLogin(JSONObject idPInfo) throws JSONException {
        final String account = idPAccount(idPInfo);
        if (account == null) {
            return failure(INVALID_PARAMETER, new JSONObject());
        }
        User user = users.get(userIdByIdPAccount.get(account));
        if (user == null) {
            user = new User("U" + nextUser++);
            users.put(user.userId, user);
            map(user, account);
        }
        return login(user);
    }

    private Reply login(User user) throws JSONException {
        if (user.ban != null) {
            return failure(BANNED, new JSONObject().put("ban", user.ban));
        }
        final String token = UUID.randomUUID().toString();
        userIdByToken.put(token, user.userId);
        return success(authToken(user, token));
    }

    private void map(User user, String account) {
        userIdByIdPAccount.put(account, user.userId);
        user.mappings.put(account.substring(0, account.indexOf(':')), account);
    }

    private Reply addMapping(User user, JSONObject idPInfo) throws JSONException {
        final String account = idPAccount(idPInfo);
        if (account == null) {
            return failure(INVALID_PARAMETER, new JSONObject());
        }
        final User owner = users.get(userIdByIdPAccount.get(account));
        if (owner == user) {
            return failure(ALREADY_MAPPED_IDP, new JSONObject());
        }
        if (owner != null) {
            final String key = UUID.randomUUID().toString();
            final String ownerToken = UUID.randomUUID().toString();
            userIdByToken.put(ownerToken, owner.userId);
            forcingMappingKeys.put(key, new String[]{account, owner.userId});
            return failure(ALREADY_MAPPED_TO_OTHER_MEMBER, new JSONObject().put("userId", user.userId)
                    .put("mappedUserId", owner.userId).put("idPCode", idPInfo.optString("idPCode"))
                    .put("accessToken", ownerToken).put("forcingMappingKey", key));
        }
        map(user, account);
        return success(authToken(user, null));
    }

    private Reply addMappingForcibly(User user, String forcingMappingKey) throws JSONException {
        final String[] mapping = forcingMappingKeys.remove(forcingMappingKey);
        if (mapping == null) {
            return failure(INVALID_PARAMETER, new JSONObject());
        }
        final User owner = users.get(mapping[1]);
        if (owner != null) {
            owner.mappings.remove(mapping[0].substring(0, mapping[0].indexOf(':')));
        }
        map(user, mapping[0]);
        return success(authToken(user, null));
    }

    private Reply removeMapping(User user, String idPCode) throws JSONException {
        final String account = user.mappings.remove(idPCode);
        if (account == null) {
            return failure(INVALID_PARAMETER, new JSONObject());
        }
        userIdByIdPAccount.remove(account);
        return success(authToken(user, null));
    }

    private Reply withdraw(User user) throws JSONException {
        users.remove(user.userId);
        userIdByIdPAccount.values().removeIf(user.userId::equals);
        userIdByToken.values().removeIf(user.userId::equals);
        return success(new JSONObject());
    }

    private Reply issueTransferAccount(User user, JSONObject payload) throws JSONException {
        final JSONObject account = payload.optJSONObject("account");
        final boolean manual = "MANUAL".equals(payload.optString("renewalModeType"));
        final boolean renewId = user.transferId == null || "ID_PASSWORD".equals(payload.optString("renewalTargetType"));
        if (renewId) {
            user.transferId = manual && account != null && !account.isNull("id") ? account.getString("id")
                    : "T" + UUID.randomUUID().toString().substring(0, 8);
        }
        user.transferPassword = manual && account != null && !account.isNull("password") ? account.getString("password")
                : UUID.randomUUID().toString().substring(0, 12);
        return transferAccount(user);
    }

    private Reply transferAccount(User user) throws JSONException {
        return success(new JSONObject().put("account", new JSONObject().put("id", user.transferId)
                .put("password", user.transferPassword)).put("condition", "ISSUED"));
    }

    /**
     * The user with that transfer id and password moves to this device: its guest account.
     */
    private Reply transferAccountWithIdPLogin(JSONObject payload) throws JSONException {
        final JSONObject account = payload.optJSONObject("account");
        User user = null;
        for (User candidate : users.values()) {
            if (account != null && candidate.transferId != null && candidate.transferId.equals(account.optString("id"))
                    && candidate.transferPassword.equals(account.optString("password"))) {
                user = candidate;
            }
        }
        final String guest = idPAccount(payload.optJSONObject("idPInfo"));
        if (user == null || guest == null) {
            return failure(UNKNOWN_MEMBER, new JSONObject());
        }
        final User previous = users.get(userIdByIdPAccount.get(guest));
        if (previous != null && previous != user) {
            previous.mappings.remove("guest");
        }
        map(user, guest);
        user.transferId = null;
        user.transferPassword = null;
        return login(user);
    }

    private JSONObject authToken(User user, String token) throws JSONException {
        String accessToken = token;
        for (Map.Entry<String, String> entry : userIdByToken.entrySet()) {
            if (accessToken == null && entry.getValue().equals(user.userId)) {
                accessToken = entry.getKey();
            }
        }
        final JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> mapping : user.mappings.entrySet()) {
            authList.put(new JSONObject().put("idPCode", mapping.getKey())
                    .put("authKey", mapping.getValue().substring(mapping.getValue().indexOf(':') + 1)));
        }
        final String sourceIdPCode = user.mappings.isEmpty() ? null : user.mappings.keySet().iterator().next();
        return new JSONObject()
                .put("token", new JSONObject().put("sourceIdPCode", sourceIdPCode).put("accessToken", accessToken))
                .put("member", new JSONObject().put("userId", user.userId).put("valid", "Y").put("authList", authList));
    }

    private static Reply success(JSONObject payload) {
        return Reply.ok(payload.toString());
    }

    /**
     * The client reads a failure's payload too, so there always is one.
     */
    private static Reply failure(int resultCode, JSONObject payload) {
        return Reply.fail(resultCode, "FAILURE", payload.toString());
    }
}
