/*
 * Holds one listed person as six strings that are set once in the constructor and never changed,
 * since there are no setters; delito is stored but, unlike the others, has no getter.
 */
package br.com.evmebex.procuradosmg;

/**
 * A wanted person as the web service lists it. Every value is a string, the photo in Base64.
 */
public class Procurado {
    private String id, nome, idade, delito, detalhe, foto;

    public Procurado(String id, String nome, String idade, String delito, String detalhe, String foto) {
        this.id = id;
        this.nome = nome;
        this.idade = idade;
        this.delito = delito;
        this.detalhe = detalhe;
        this.foto = foto;
    }

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getIdade() {
        return idade;
    }

    public String getDetalhe() {
        return detalhe;
    }

    public String getFoto() {
        return foto;
    }
}
