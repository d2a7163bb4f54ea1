/*
 * Records, in order, the code of each answer a permission call gives, and builds a permission
 * option that reports to such a recorder. The first argument of each answer must be a MegOption.
 */
package uts.sdk.modules.xwePermissionGather;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.uts.UTSCallback;

/** A page callback: keeps the code of every answer. */
class Answers extends UTSCallback {
    final List<Number> codes = new ArrayList<>();

    @Override
    public void invoke(Object... args) {
        codes.add(((MegOption) args[0]).getCode());
    }

    static PermissionOptionJSONObject option(String permission, Answers answers) {
        PermissionOptionJSONObject option = new PermissionOptionJSONObject();
        option.permission = permission;
        option.setCallback(answers);
        return option;
    }
}
