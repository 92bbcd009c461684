/*
 * Holds one player's progress and merges two such records: per-pack level, status and in-progress
 * score maps, a coin count, genius and relax scores and move counts, and several flags. A record
 * is built either empty or from a loosely typed map whose keys are the constants below. In that
 * map, numbers are read as boxed longs and flags as Booleans. unionWith clones the receiver and
 * folds the other record into the clone field by field, so neither input changes. Per-pack getters
 * give 0 for a missing pack, and clone and the merge copy values through the getters and setters.
 */
package com.belroto.braingames.patternzexpert;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SaveGame {

    /**
     * Field keys for the map form of a save; the three level keys name nested maps of pack key to
     * number, and the others name single values.
     */
    public static final String LEVELS_KEY = "finished_levels";
    public static final String INFO_LEVELS_KEY = "info_levels";
    public static final String SCORE_ENCOURS_LEVELS_KEY = "score_encours_levels";
    public static final String COINS_KEY = "coins";
    public static final String SCORE_GENIUS_KEY = "score_genius";
    public static final String NB_MOVES_GENIUS_KEY = "nb_moves_genius";
    public static final String SCORE_RELAX_KEY = "score_relax";
    public static final String NB_MOVES_RELAX_KEY = "nb_moves_relax";
    public static final String PRO_VERSION_KEY = "pro_version";
    public static final String NEURASTYLE_ACTIVATED_KEY = "neurastyle_activated";
    public static final String FACEBOOK_LIKED = "facebook_liked";
    public static final String FRIENDS_INVITED = "friends_invited";
    public static final String INVITED_TYPE = "invited_type";
    public static final String DATE_MAJ_KEY = "date_maj";
    public static final String EMAIL_KEY = "email";

    /**
     * Maps keyed by pack key; an absent key reads as 0 through the matching get...OfPack method,
     * so callers get no null for an unknown pack.
     */
    public Map<String, Integer> finished_levels = new HashMap<String,Integer>();
    public Map<String, Integer> info_levels = new HashMap<String,Integer>();
    public Map<String, Integer> score_encours_levels = new HashMap<String,Integer>();
    /**
     * Fields start at zero, false or empty, and a key missing from the map constructor's input
     * leaves them that way.
     */
    public int coins= 0;
    public Boolean pro_version = false;
    public Boolean neurastyle_activated = false;
    public Boolean facebook_liked = false;
    public Boolean friends_invited = false;
    public int invited_type = 0;
    public int score_genius = 0;
    public int nb_moves_genius = 0;
    public int score_relax = 0;
    public int nb_moves_relax = 0;
    public String date_maj = "";

    public SaveGame(){
    }

    /**
     * Each value is read only when its key is present and non-null, so a partial map leaves the
     * other fields at their defaults. Numbers must be boxed Long objects, because the cast to long
     * unboxes them; intValue then keeps only the low 32 bits.
     */
    public SaveGame(Map save){
        // The nested map's keys must be Strings and its values Longs; entries are copied one by
        // one into this record's own HashMap rather than keeping the passed map.
        Map levels = (Map) save.get(LEVELS_KEY);
        if(levels!=null) {
            Set<String> keys = levels.keySet();
            for(String s : keys){
                finished_levels.put(s, Long.valueOf((long)levels.get(s)).intValue());
            }
        }
        levels = (Map) save.get(SCORE_ENCOURS_LEVELS_KEY);
        if(levels!=null) {
            Set<String> keys = levels.keySet();
            for(String s : keys){
                score_encours_levels.put(s, Long.valueOf((long)levels.get(s)).intValue());
            }
        }
        levels = (Map) save.get(INFO_LEVELS_KEY);
        if(levels!=null) {
            Set<String> keys = levels.keySet();
            for(String s : keys){
                info_levels.put(s, Long.valueOf((long)levels.get(s)).intValue());
            }
        }
        if( save.get(COINS_KEY)!=null) coins =Long.valueOf((long) save.get(COINS_KEY)).intValue();
        if( save.get(SCORE_GENIUS_KEY)!=null) score_genius =Long.valueOf((long) save.get(SCORE_GENIUS_KEY)).intValue();
        if( save.get(NB_MOVES_GENIUS_KEY)!=null) nb_moves_genius =Long.valueOf((long) save.get(NB_MOVES_GENIUS_KEY)).intValue();
        if( save.get(SCORE_RELAX_KEY)!=null) score_relax =Long.valueOf((long) save.get(SCORE_RELAX_KEY)).intValue();
        if( save.get(NB_MOVES_RELAX_KEY)!=null) nb_moves_relax =Long.valueOf((long) save.get(NB_MOVES_RELAX_KEY)).intValue();
        // Flags are cast straight to Boolean, so a stored flag must be a Boolean object.
        if( save.get(PRO_VERSION_KEY)!=null) pro_version = (Boolean) save.get(PRO_VERSION_KEY);
        if( save.get(NEURASTYLE_ACTIVATED_KEY)!=null) neurastyle_activated = (Boolean) save.get(NEURASTYLE_ACTIVATED_KEY);
        if( save.get(FACEBOOK_LIKED)!=null) facebook_liked = (Boolean) save.get(FACEBOOK_LIKED);
        if( save.get(FRIENDS_INVITED)!=null) friends_invited = (Boolean) save.get(FRIENDS_INVITED);
        if( save.get(INVITED_TYPE)!=null) invited_type= Long.valueOf((long) save.get(INVITED_TYPE)).intValue();

    }

    public Map getFinished_levels() {
        return finished_levels;
    }

    public void setFinished_levels(Map finished_levels) {
        this.finished_levels = finished_levels;
    }

    /**
     * Overwrites any level already stored for the key; unionWith calls it only when the other
     * record's level is higher.
     */
    public void setLevelOfPack(String key, int level){
        finished_levels.put(key, level);
    }

    /**
     * Returns 0 for a pack with no entry, so an unseen pack compares lower than any positive level
     * in unionWith.
     */
    public int getLevelOfPack(String key){
        Integer level = finished_levels.get(key);
        if(level == null){
            return 0;
        } else {
            return level;
        }
    }

    public Map getInfo_levels() {
        return info_levels;
    }

    public void setInfo_levels(Map info_levels) {
        this.info_levels = info_levels;
    }

    public void setStatutOfPack(String key, int statut){
        info_levels.put(key, statut);
    }

    public void setScoreEncoursOfPack(String key, int score_encours){
        score_encours_levels.put(key, score_encours);
    }

    /**
     * Same default of 0 as getLevelOfPack; unionWith treats 0 as no in-progress score for that
     * pack.
     */
    public int getScoreEncoursOfPack(String key){
        Integer score_encours = score_encours_levels.get(key);
        if(score_encours == null){
            return 0;
        } else {
            return score_encours;
        }
    }

    /**
     * Statuses also default to 0; unionWith copies over only statuses above 0.
     */
    public int getStatutOfPack(String key){
        Integer statut = info_levels.get(key);
        if(statut == null){
            return 0;
        } else {
            return statut;
        }
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public Boolean getPro_version() {
        return pro_version;
    }

    public void setPro_version(Boolean pro_version) {
        this.pro_version = pro_version;
    }

    public Boolean getFacebook_liked() {
        return facebook_liked;
    }

    public void setFacebook_liked(Boolean facebook_liked) {
        this.facebook_liked = facebook_liked;
    }

    public Boolean getFriends_invited() {
        return friends_invited;
    }

    public void setFriends_invited(Boolean friends_invited) {
        this.friends_invited = friends_invited;
    }

    public int getInvited_type() {
        return invited_type;
    }

    public void setInvited_type(int invited_type) {
        this.invited_type= invited_type;
    }

    public String getDate_maj() {
        return date_maj;
    }

    public void setDate_maj(String date_maj) {
        this.date_maj= date_maj;
    }

    public Boolean getNeurastyle_activated() {
        return neurastyle_activated;
    }

    public void setNeurastyle_activated(Boolean neurastyle_activated) {
        this.neurastyle_activated = neurastyle_activated;
    }

    public int getScore_genius() {
        return score_genius;
    }

    public void setScore_genius(int score_genius) {
        this.score_genius = score_genius;
    }

    public int getNb_moves_genius() {
        return nb_moves_genius;
    }

    public void setNb_moves_genius(int nb_moves_genius) {
        this.nb_moves_genius = nb_moves_genius;
    }

    public int getScore_relax() {
        return score_relax;
    }

    public void setScore_relax(int score_relax) {
        this.score_relax = score_relax;
    }

    public int getNb_moves_relax() {
        return nb_moves_relax;
    }

    public void setNb_moves_relax(int nb_moves_relax) {
        this.nb_moves_relax = nb_moves_relax;
    }

    /**
     * Per-pack levels and the four global scores and move counts keep the larger value. Statuses
     * and invited_type take newSave's value when it is above 0. In-progress scores are filled only
     * where the clone has 0, and the four flags are ORed. With pro_version_only true, coins stay
     * as in this record; otherwise the larger coin count wins.
     */
    public SaveGame unionWith(SaveGame newSave, boolean pro_version_only){
        // Working on a clone leaves this record unchanged; the setters below would otherwise write
        // into its own maps.
        SaveGame unionSave = this.clone();

        Map<String, Integer> newFinished_levels = newSave.finished_levels;
        if(newFinished_levels != null){
            for(String s : newFinished_levels.keySet()){
                // Absent keys read as 0. With level 3 here and 5 in newSave the union gets 5; with
                // 5 here and 3 there it stays 5.
                int level = unionSave.getLevelOfPack(s);
                int newLevel = newSave.getLevelOfPack(s);

                if(newLevel>level) unionSave.setLevelOfPack(s, newLevel);
            }
        }
        Map<String, Integer> newInfo_levels = newSave.info_levels;
        if(newInfo_levels != null){
            for(String s : newInfo_levels.keySet()){
                // A positive status from newSave replaces the clone's status even when the clone's
                // is higher; a 0 leaves it as it was.
                int newStatut = newSave.getStatutOfPack(s);
                if(newStatut>0){
                    unionSave.setStatutOfPack(s, newStatut);
                }
            }
        }
        Map<String, Integer> newScore_encours_levels = newSave.score_encours_levels;
        if(newScore_encours_levels != null){
            for(String s : newScore_encours_levels.keySet()){
                int score_encours = unionSave.getScoreEncoursOfPack(s);
                int newscoreofpack = newSave.getScoreEncoursOfPack(s);

                // The clone's score wins whenever it is non-zero: clone 10 and new 7 keeps 10,
                // while clone 0 and new 7 gives 7.
                if(score_encours ==0 && newscoreofpack>0) unionSave.setScoreEncoursOfPack(s, newscoreofpack);
            }
        }
        int invited_type = newSave.getInvited_type();
        if(invited_type>0) unionSave.setInvited_type(invited_type);
        int coins = unionSave.getCoins();
        int newcoins = newSave.getCoins();
        int score_genius = unionSave.getScore_genius();
        int newscore_genius = newSave.getScore_genius();
        int nb_moves_genius = unionSave.getNb_moves_genius();
        int newnb_moves_genius = newSave.getNb_moves_genius();
        int score_relax = unionSave.getScore_relax();
        int newscore_relax = newSave.getScore_relax();
        int nb_moves_relax = unionSave.getNb_moves_relax();
        int newnb_moves_relax = newSave.getNb_moves_relax();
        // Coins are the only value gated by pro_version_only.
        if(!pro_version_only) {
            if (newcoins > coins) unionSave.setCoins(newcoins);
        }
        // Scores and move counts are maximised separately, so the pair can come from different
        // records: score 40 with 12 moves here and score 30 with 20 moves there gives score 40
        // with 20 moves.
        if(newscore_genius>score_genius) unionSave.setScore_genius(newscore_genius);
        if(newnb_moves_genius>nb_moves_genius) unionSave.setNb_moves_genius(newnb_moves_genius);
        if(newscore_relax>score_relax) unionSave.setScore_relax(newscore_relax);
        if(newnb_moves_relax>nb_moves_relax) unionSave.setNb_moves_relax(newnb_moves_relax);
        // Once a flag is set in either record it stays set in the union.
        unionSave.setNeurastyle_activated(unionSave.getNeurastyle_activated()||newSave.getNeurastyle_activated());
        unionSave.setPro_version(unionSave.getPro_version()||newSave.getPro_version());
        unionSave.setFacebook_liked(unionSave.getFacebook_liked()||newSave.getFacebook_liked());
        unionSave.setFriends_invited(unionSave.getFriends_invited()||newSave.getFriends_invited());

        return unionSave;
    }

    /**
     * Copies every per-pack entry into the new record's own HashMaps through the setters, so later
     * changes to one copy's maps do not reach the other; the scalar fields are copied after the
     * maps.
     */
    @Override
    public SaveGame clone()
    {
        SaveGame newSave = new SaveGame();
        if(this.finished_levels!=null) {
            for (String key : this.finished_levels.keySet()) {
                newSave.setLevelOfPack(key, this.getLevelOfPack(key));
            }
        }
        if(this.info_levels!=null) {
            for (String key : this.info_levels.keySet()) {
                newSave.setStatutOfPack(key, this.getStatutOfPack(key));
            }
        }
        if(this.score_encours_levels!=null) {
            for (String key : this.score_encours_levels.keySet()) {
                newSave.setScoreEncoursOfPack(key, this.getScoreEncoursOfPack(key));
            }
        }

        newSave.setFacebook_liked(this.getFacebook_liked());
        newSave.setFriends_invited(this.getFriends_invited());
        newSave.setPro_version(this.getPro_version());
        newSave.setNeurastyle_activated(this.getNeurastyle_activated());
        newSave.setCoins(this.getCoins());
        newSave.setScore_genius(this.getScore_genius());
        newSave.setNb_moves_genius(this.getNb_moves_genius());
        newSave.setScore_relax(this.getScore_relax());
        newSave.setNb_moves_relax(this.getNb_moves_relax());
        newSave.setInvited_type(this.getInvited_type());

        return newSave;
    }
}
