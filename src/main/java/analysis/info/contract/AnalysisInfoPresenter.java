package analysis.info.contract;

public interface AnalysisInfoPresenter {
    void load();

    void openAccount();

    void showText(String url);

    String getTitle();
}
