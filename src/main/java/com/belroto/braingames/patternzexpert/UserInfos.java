package com.belroto.braingames.patternzexpert;

/**
 * The player's record that GamesSignInFragment stores under users/<uid>/infos.
 * pushPlayerName later rewrites its user_pseudo child alone.
 */
public class UserInfos {
    public String user_email;
    public String user_pseudo;
    public String user_name;
    public String user_given_name;
    public String user_family_name;
    public String user_lang;

    public UserInfos(String email, String pseudo, String name, String givenName, String familyName, String lang) {
        user_email = email;
        user_pseudo = pseudo;
        user_name = name;
        user_given_name = givenName;
        user_family_name = familyName;
        user_lang = lang;
    }
}
