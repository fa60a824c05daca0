package lap.box.lite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int apple=0x7f020000;
        public static final int applem=0x7f020001;
        public static final int back=0x7f020002;
        public static final int backstart=0x7f020003;
        public static final int backstart1=0x7f020004;
        public static final int backstart2=0x7f020005;
        public static final int backstart3=0x7f020006;
        public static final int backstart4=0x7f020007;
        public static final int backstart5=0x7f020008;
        public static final int backstart6=0x7f020009;
        public static final int empty=0x7f02000a;
        public static final int gamebluebig=0x7f02000b;
        public static final int gemblue=0x7f02000c;
        public static final int gembluebig=0x7f02000d;
        public static final int gemblueop=0x7f02000e;
        public static final int gemblueopbig=0x7f02000f;
        public static final int gemo=0x7f020010;
        public static final int gemorange=0x7f020011;
        public static final int gemorangebig=0x7f020012;
        public static final int glove=0x7f020013;
        public static final int glovem=0x7f020014;
        public static final int greenstar=0x7f020015;
        public static final int hammer=0x7f020016;
        public static final int hammerhero=0x7f020017;
        public static final int hammerm=0x7f020018;
        public static final int hero=0x7f020019;
        public static final int heroapple=0x7f02001a;
        public static final int herobig=0x7f02001b;
        public static final int heroglove=0x7f02001c;
        public static final int herowings=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int iconlite=0x7f02001f;
        public static final int key=0x7f020020;
        public static final int rock=0x7f020021;
        public static final int rockbig=0x7f020022;
        public static final int star=0x7f020023;
        public static final int starmini=0x7f020024;
        public static final int stone=0x7f020025;
        public static final int wings=0x7f020026;
        public static final int wingsm=0x7f020027;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
}
