// Stand-in for the recorder's listener of the GL effect pipeline, which no registry serves; see
// README.
package cn.ezandroid.ezfilter.media.record;

public interface IRecordListener {
    void onStart();

    void onFinish();
}
