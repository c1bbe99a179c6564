package unnamed;

public class DubbingDownloadManager {
    private static String TAG = "DubbingDownloadManager";
    public static class DownloadKey{
        public DownloadKey(){

        }
        public DownloadKey(String name,String url,String path){
            this.name = name;
            this.url = url;
            this.path = path;
        }
        private String name;
        private String url;
        private String path;

        public String getUrl(){
            return url;
        }
        public String getPath(){
            return path;
        }
        public String getName(){
            return name;
        }

        /**
         * Equal only when name, url and path all match. A null or non-key argument, or a null
         * field on the other key, ends in the catch and gives false.
         */
        @Override
        public boolean equals(Object obj) {
            try {
                if(((DownloadKey) obj).getPath().equals(this.path)
                        && ((DownloadKey) obj).getUrl().equals(this.url)
                        && ((DownloadKey) obj).getName().equals(this.name)){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public int hashCode() {
            int result = name == null ? 0 : name.hashCode();
            result = 31 * result + (url == null ? 0 : url.hashCode());
            result = 31 * result + (path == null ? 0 : path.hashCode());
            return result;
        }
    }
}
