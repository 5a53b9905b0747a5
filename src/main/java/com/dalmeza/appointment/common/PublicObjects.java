/*
 * Persists the login model as JSON through PersistanceStore, using the application context from
 * MyApplication, so each read parses the most recently saved text.
 */
package com.dalmeza.appointment.common;

import com.dalmeza.appointment.MyApplication;
import com.dalmeza.appointment.model.LoginDataModel;
import com.dalmeza.appointment.utils.PersistanceStore;
import com.google.gson.Gson;

public class PublicObjects {
    // login
    public static class Login {
        private static LoginDataModel loginModel= new LoginDataModel();
        private static Gson gson = new Gson();

        /**
         * Parses the stored JSON on every call; null or empty text yields a new default
         * LoginDataModel.
         */
        public static LoginDataModel getLoginModel() {
            LoginDataModel storedModel = new LoginDataModel();
            String loginJson = PersistanceStore.readLoginObject(MyApplication.getInstance().getApplicationContext());
            if(loginJson!=null && loginJson.length()>=1) {
                storedModel = gson.fromJson(loginJson,LoginDataModel.class);
            }
            return storedModel;
        }

        /**
         * Writes an empty string first, then the model serialized with a new Gson instance.
         */
        public static void setLoginModel(LoginDataModel loginModel) {

            PersistanceStore.saveLoginObject(MyApplication.getInstance().getApplicationContext(), "");

            String loginJson = new Gson().toJson(loginModel);
            PersistanceStore.saveLoginObject(MyApplication.getInstance().getApplicationContext(), loginJson);
        }
    }
}
