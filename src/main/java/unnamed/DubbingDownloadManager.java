/*
 * Holds DownloadKey, a value object identifying a dubbing download by speed, voice id and engine
 * URL. Keys are meant for hash-based lookups, so equals and hashCode compare the same three
 * fields.
 */
package unnamed;

public class DubbingDownloadManager {
    private static String TAG = "DubbingDownloadManager";
    public static class DownloadKey{
        public DownloadKey(){

        }
        public DownloadKey(String speed,String voiceId,String engineUrl){
            this.speed = speed;
            this.voiceId = voiceId;
            this.engineUrl = engineUrl;
        }
        /**
         * The fields are set only through the three-argument constructor. The no-argument
         * constructor leaves all three null.
         */
        private String speed;
        private String voiceId;
        private String engineUrl;

        public String getVoiceId(){
            return voiceId;
        }
        public String getEngineUrl(){
            return engineUrl;
        }
        public String getSpeed(){
            return speed;
        }

        /**
         * Equal only when speed, voiceId and engineUrl all match. A null or non-key argument, or a null
         * field on the other key, ends in the catch and gives false.
         */
        @Override
        public boolean equals(Object obj) {
            try {
                if(((DownloadKey) obj).getEngineUrl().equals(this.engineUrl)
                        && ((DownloadKey) obj).getVoiceId().equals(this.voiceId)
                        && ((DownloadKey) obj).getSpeed().equals(this.speed)){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals and combines them with multiplier 31, giving a
            // null field 0. Two keys that are equal therefore always share a hash.
            int result = speed == null ? 0 : speed.hashCode();
            result = 31 * result + (voiceId == null ? 0 : voiceId.hashCode());
            result = 31 * result + (engineUrl == null ? 0 : engineUrl.hashCode());
            return result;
        }
    }
}
